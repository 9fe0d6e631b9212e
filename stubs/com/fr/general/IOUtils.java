// Stand-in for the product's IO helpers.
package com.fr.general;

import com.fr.base.BaseUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public class IOUtils {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static String inputStream2String(InputStream in, String charset) throws IOException {
		try {
			return new String(in.readAllBytes(), charset);
		} finally {
			in.close();
		}
	}

	public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}

	/**
	 * The classpath files' texts joined by the separator.
	 */
	public static String concatFiles(String[] files, char separator) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < files.length; i++) {
			text.append(i == 0 ? "" : String.valueOf(separator)).append(BaseUtils.readResourceAsString(files[i]));
		}
		return text.toString();
	}

	/**
	 * Copies the folder with all it holds to the destination.
	 */
	public static void copyFilesInDirByPath(String source, String destination) throws IOException {
		Path from = Paths.get(source);
		Path to = Paths.get(destination);
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : paths.toList()) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Writes the stream to the file of that name in the folder, made where it is missing.
	 */
	public static void copy(InputStream in, String fileName, File folder) throws IOException {
		folder.mkdirs();
		Files.copy(in, new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
