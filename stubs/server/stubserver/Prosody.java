/*
 * Part of the stand-in for the app's backend: runs the chat server the app logs in to, Debian's
 * prosody with stubs/prosody/prosody.cfg.lua, and keeps each user's chat account (user id, password
 * = login code). Paths are relative to the project root, the working directory of the build and
 * of the start command.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class Prosody {
	static final String CONFIG = "stubs/prosody/prosody.cfg.lua";
	/** the VirtualHost of the config, also the address it listens on */
	static final String HOST = "127.0.0.1";
	static final int PORT = 5222;
	/** data_path of the config */
	private static final File DATA = new File("target/prosody");
	private static final long START_TIMEOUT_MS = 20000;

	private static Process process;

	private Prosody() {
	}

	/**
	 * Starts prosody (in the foreground, as a child of this JVM, stopped when the JVM exits)
	 * unless something already listens on its port, and waits until the port answers.
	 */
	static synchronized void ensureStarted() {
		if (answers())
			return;
		// A server of its own starts with no accounts or messages left from an earlier run.
		delete(DATA);
		DATA.mkdirs();
		ProcessBuilder builder = new ProcessBuilder("prosody", "-F", "--config", CONFIG);
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File(DATA, "prosody.out"));
		try {
			process = builder.start();
		} catch (IOException e) {
			throw new UncheckedIOException("cannot start prosody", e);
		}
		final Process started = process;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				started.destroy();
			}
		});
		long end = System.currentTimeMillis() + START_TIMEOUT_MS;
		while (!answers()) {
			if (!started.isAlive())
				throw new IllegalStateException("prosody exited with " + started.exitValue()
						+ ", see " + new File(DATA, "prosody.out") + " and " + new File(DATA, "prosody.log"));
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("prosody does not answer on " + HOST + ":" + PORT);
			sleep(100);
		}
	}

	/**
	 * Creates the chat account, or sets its password when it exists.
	 */
	static void register(String id, String password) {
		DATA.mkdirs();
		ProcessBuilder builder = new ProcessBuilder("prosodyctl", "--config", CONFIG, "register", id, HOST,
				password);
		builder.redirectErrorStream(true);
		try {
			Process ctl = builder.start();
			String output = read(ctl.getInputStream());
			int code = ctl.waitFor();
			if (code != 0)
				throw new IllegalStateException("prosodyctl register " + id + " failed (" + code + "): " + output);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot run prosodyctl", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while registering " + id, e);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	private static boolean answers() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(HOST, PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while starting prosody", e);
		}
	}
}
