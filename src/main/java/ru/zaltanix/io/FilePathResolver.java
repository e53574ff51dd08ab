/*
 * Resolves file names inside a base directory, which the constructor creates along with any
 * missing parents.
 */
package ru.zaltanix.io;

import java.io.File;

public class FilePathResolver implements IFilePathResolver {
	private String basePath_;
	
	public FilePathResolver(String basePath) {
		basePath_ = basePath;
		File dir = new File(basePath_);
		dir.mkdirs();
	}
	
	@Override
	public String filePath(String fileName) {		
		return new File(basePath_, fileName).getPath();
	}	
}
