/*
 * Resolves file names to paths under one directory, by default the app's private data directory
 * from AppUtil, otherwise a given path.
 */
package ru.zaltanix.breviary.util

import android.content.Context

import java.io.File

import ru.zaltanix.io.IFilePathResolver

class FileResolver: IFilePathResolver {

    constructor(ctx: Context) {
        dataDir = AppUtil.dataDir(ctx)
    }

    constructor(dir: String) {
        dataDir = dir
    }

    override fun filePath(fileName: String): String {
        return File(dataDir, fileName).path
    }

    private var dataDir: String
}
