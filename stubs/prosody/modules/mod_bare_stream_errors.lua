-- Part of the stand-in chat server (Debian's prosody, see ../prosody.cfg.lua): makes prosody close
-- a client stream with the bare error condition, which Smack 3.2.1 needs.
-- Prosody adds a <text/> after the condition (e.g. <conflict/><text>Replaced by new
-- connection</text> when the same account logs in again). The app's client, Smack 3.2.1, keeps only
-- the name of the last child of <stream:error>, so it would read "text" and could not tell that
-- the account was logged in elsewhere.
module:hook("pre-session-close", function (event)
	local reason = event.reason;
	if type(reason) == "table" and reason.condition then
		event.reason = reason.condition;
	end
end);
