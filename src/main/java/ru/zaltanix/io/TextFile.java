/*
 * Reads a whole file, located through an IFilePathResolver, into a byte array sized by the file's
 * length and decodes it as UTF-8.
 */
package ru.zaltanix.io;

import java.io.File;
import java.io.FileInputStream;

public class TextFile {
	public static String read(String fileName, IFilePathResolver resolver) throws Exception {
		File file = new File(resolver.filePath(fileName));
		FileInputStream ifstream = new FileInputStream(file);
		byte[] buffer = new byte[(int)file.length()];
		ifstream.read(buffer);
		ifstream.close();
		return new String(buffer, "UTF-8");
	}
}
