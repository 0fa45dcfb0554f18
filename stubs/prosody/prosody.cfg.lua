-- Stands in for the app's chat server (the XMPP server that sys_chat_ip / sys_chat_port name):
-- configuration for Debian's prosody, local only. Relative paths are taken from the working
-- directory, so start it from the project root (prosody does not create data_path itself):
--   mkdir -p target/prosody && prosody -F --config stubs/prosody/prosody.cfg.lua
-- Accounts are made with
--   prosodyctl --config stubs/prosody/prosody.cfg.lua register <user id> 127.0.0.1 <login code>

-- The project root: the working directory when prosody reads this file (it later changes to
-- data_path, so the path of the own module must be absolute).
local project = require "lfs".currentdir()
plugin_paths = { project .. "/stubs/prosody/modules" }

-- Prosody refuses to start as root unless told; CI and the tests run as root.
run_as_root = true

-- Loopback only, client port 5222; no server-to-server links, no HTTP.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix", "bare_stream_errors" }
modules_disabled = { "s2s", "s2s_auth_certs" }

-- Plain login over an unencrypted stream (the client runs with TLS disabled).
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

-- No certificates: this folder holds none, so nothing is offered for TLS.
certificates = "."

-- Everything under target/ (relative to the working directory).
data_path = "target/prosody"
pidfile = "prosody.pid" -- relative to data_path
log = { info = "target/prosody/prosody.log" }

-- The app connects to sys_chat_ip and uses it as the XMPP domain too.
VirtualHost "127.0.0.1"
