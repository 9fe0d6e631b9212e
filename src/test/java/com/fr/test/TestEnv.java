package com.fr.test;

import com.fr.base.Env;
import com.fr.base.FRContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Env folders for tests, and the log lines of the "com.fr" logger.
 */
public class TestEnv {

	/**
	 * Thread-safe, because records may be published from request, pool or server threads while a
	 * test reads the list.
	 */
	public static final List<String> LOG = new CopyOnWriteArrayList<String>();
	private static final Logger LOGGER = Logger.getLogger("com.fr"); // held, so the handler stays

	static {
		LOGGER.addHandler(new Handler() {
			public void publish(LogRecord record) {
				LOG.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	/**
	 * Writes the files (path, text, path, text...) into a new folder of its own, points
	 * fr.env.home into it and makes it the current env.
	 */
	public static File create(String... files) throws IOException {
		File env = Files.createTempDirectory("env").toFile();
		// The arguments come in path and text pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last path.
		for (int i = 0; i < files.length; i += 2) {
			write(new File(env, files[i]), files[i + 1]);
		}
		System.setProperty("fr.env.home", new File(env, "home").getPath());
		// Cleared before the env is made current, so lines logged by the env change stay for the
		// test.
		LOG.clear();
		FRContext.setCurrentEnv(new Env(env.getPath()));
		return env;
	}

	public static File write(File file, String text) throws IOException {
		// The file must have a parent. A bare name gives a null parent here and a
		// NullPointerException.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}
}
