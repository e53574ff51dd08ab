/*
 * Reads a whole UTF-8 file into one string, and writes a string to a file, reporting the saved
 * path on standard output.
 */
package ru.calnovan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileAsString {

	public static String read(String filename) throws IOException {
		StringBuilder sb = new StringBuilder();
		InputStream is = new FileInputStream(new File(filename));
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		for (;;) {
			String rl = reader.readLine();
			if (rl == null)
				break;

			// readLine strips line terminators and none are added back, so all the lines run
			// together.
			sb.append(rl);
		}
		reader.close();
		is.close();
		return sb.toString();
	}

	public static void write(File file, String str) throws IOException {

		// FileWriter replaces any existing content of the file.
		FileWriter writer = new FileWriter(file);

		writer.write(str);
		writer.flush();
		writer.close();

		System.out.println("Saved to: " + file.getAbsolutePath());
	}

}
