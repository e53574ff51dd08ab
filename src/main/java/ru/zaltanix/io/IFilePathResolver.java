/*
 * Maps a bare file name to the path at which it is opened.
 */
package ru.zaltanix.io;

public interface IFilePathResolver {
	public String filePath(String fileName);
}
