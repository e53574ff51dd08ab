/*
 * Keeps the app's bundled data unpacked in the data directory and updates it from Firebase
 * Storage. On construction, the bundled raw zip is extracted unless the stored data version
 * already matches the app version. checkUpdate decides whether a check is due and downloads the
 * version file; its success listener compares major and patch numbers, then reports, asks for an
 * app update, or downloads the patch zip. The patch is installed by re-extracting the bundle,
 * extracting the patch and running PatchApplicator. Outcomes reach the UI through the nullable
 * callbacks, and download listeners are bound to the last activity passed in.
 */
package ru.zaltanix.breviary.model

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import ru.zaltanix.breviary.R
import ru.zaltanix.breviary.util.AppUtil
import ru.zaltanix.breviary.util.FileResolver
import ru.zaltanix.io.IFilePathResolver
import ru.zaltanix.io.PatchApplicator
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class DataModel(
    val context: Context,
) {
    /**
     * Optional UI callbacks; each is invoked only when set, and several fire only when
     * moreUpdateReports is true.
     */
    var onNetworkError: (()->Unit)? = null
    var onDataUpdateReady: (()->Unit)? = null
    var onDataUpdateFailed: (()->Unit)? = null
    var onAppUpdateRequired: (()->Unit)? = null
    var onDataUpdateNotNeeded: (()->Unit)? = null

    // in debug mode the first update check is skipped and later ones pass
    private var debugCounter = 0
    private var debugMode = false

    private val tag = "BREVIARY_DATA"
    private val keyUpdateTime = "patch.timestamp_update_check"
    private val keyUpdateAppVersion = "patch.update_alert_version"
    /**
     * These names are fixed when the object is built, so changing debugMode afterwards does not
     * switch files.
     */
    private val versionFileName = if (debugMode) "test_version.info" else "version.info"
    private val patchFileName = if (debugMode) "test_patch.zip" else "patch.zip"
    private val updateIntervalMs = 86_400_000  // 24 hours
    private val dataDir = AppUtil.dataDir(context)
    private var activityContext: Activity? = null
    private var moreUpdateReports = false

    /**
     * Runs after the property initializers, so dataDir is already set when unpacking starts.
     */
    init {
        if (!isDataReady()) unpackData()
    }

    /**
     * Branch order matters: missing data and no network are checked before the interval. With
     * enforce false those first two cases stay silent.
     */
    fun checkUpdate(activity: Activity, enforce: Boolean) {
        updateActivityContext(activity)
        when {
            !isDataReady() -> {
                if (enforce) onAppUpdateRequired?.invoke()
            }

            !isNetworkAvailable() -> {
                if (enforce) onNetworkError?.invoke()
            }

            // An automatic check inside the interval downloads nothing and turns off extra outcome
            // reports.
            !didUpdateIntervalPass() && !enforce -> {
                moreUpdateReports = enforce
            }

            else -> {
                moreUpdateReports = enforce
                // Cancels the first active task reported by the storage root reference, so a stale
                // download cannot finish after the new check.
                getActiveDownloadTask()?.also {
                    it.cancel()
                    Log.d(tag, "Previous downloads canceled")
                }
                // The time is stored before downloading, so a failed download still delays the
                // next automatic check by the full interval.
                recordUpdateTime()
                download(versionFileName)
                FirebaseAnalytics.getInstance(context).logEvent("check_update", Bundle().apply {
                    putString("version", installedPatchVersionString() ?: "None")
                })
            }
        }
    }

    /**
     * True only when the stored data version and the app version share their first two
     * dot-separated parts. For example, "1.4.2" against "1.4.7" gives 2 (ready), while "1.5.0"
     * against "1.4.7" gives 1.
     */
    fun isDataReady(): Boolean {
        return getAppVersion()?.let { appVersion ->
            PreferenceManager.getDefaultSharedPreferences(context).getString("app_data_version", "")?.let { dataVersion ->
                matchVersions(dataVersion, appVersion) > 1
            }
        } ?: false
    }

    /**
     * Returns null when the package lookup fails, which makes isDataReady false.
     */
    fun getAppVersion(): String? = try {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        pInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }

    /**
     * Reads only the first line of the raw version resource and returns an empty string on any
     * error.
     */
    fun getDataMajVersion(): String = try {
        BufferedReader(InputStreamReader(context.resources.openRawResource(R.raw.version)))
            .use { it.readLine() }
    } catch (e: Exception) {
        ""
    }

    /**
     * Throws NumberFormatException unless that line is a plain integer.
     */
    fun getDataMajVersionInt(): Int = getDataMajVersion().toInt()

    fun getDataVersion(): String = installedPatchVersionString() ?: getDataMajVersion()

    /**
     * Reads the first six characters as YYMMDD with the year offset by 2000, so "230415" gives
     * [2023, 4, 15]. A shorter string gives [0, 0, 0], and non-digits throw.
     */
    fun getDataVersionDate(): Array<Int> {
        val dataVersion = getDataVersion()
        val y = if (dataVersion.length >=6) 2000 + dataVersion.substring(0, 2).toInt() else 0
        val m = if (dataVersion.length >=6) dataVersion.substring(2, 4).toInt() else 0
        val d = if (dataVersion.length >=6) dataVersion.substring(4, 6).toInt() else 0
        return arrayOf(y, m, d)
    }

    fun getPatchVersion(): String? = installedPatchVersionString()

    /**
     * Returns how many leading components match. "1.2.3" against "1.2" gives 2, and "1.3" against
     * "1.2.9" gives 1.
     */
    fun matchVersions(v1: String, v2: String): Int {
        val s1 = v1.split(Regex("\\."))
        val s2 = v2.split(Regex("\\."))
        val n = minOf(s1.size, s2.size)
        for (i in 0 until n) if (s1[i] != s2[i]) return i
        return n
    }

    /**
     * Reattaching lets a download started under an earlier activity report to this one.
     */
    private fun updateActivityContext(activity: Activity) {
        activityContext = activity
        if (isDataReady()) {
            getActiveDownloadTask()?.also {
                attachListeners(it)
                Log.d(tag, "Listeners reattached")
            }
        }
    }

    /**
     * The stored version is cleared first and written only after a full unpack, so a failed
     * extraction leaves the data not ready and retried on the next start.
     */
    private fun unpackData() {
        setAppDataVersion("")
        try {
            // Deleting the installed version file makes the data report the bundle's own version
            // again.
            removePatchInfo()
            val istr = context.resources.openRawResource(R.raw.data)
            unpackZip(istr, dataDir)
        } catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.d(tag, "Failed to unzip data")
            return
        }
        getAppVersion()?.also { setAppDataVersion(it) }
    }

    /**
     * The patch is applied to a fresh copy of the bundled data, not to the previously patched
     * files. Any exception reports failure instead of success.
     */
    private fun runPatchInstaller() {
        try {
            removePatchInfo()
            val istr = context.resources.openRawResource(R.raw.data)
            unpackZip(istr, dataDir)
            // The downloaded patch sits under its temporary name until applyPatch sweeps .tmp
            // files.
            unpackZip(FileInputStream(File(dataDir, tempFileName(patchFileName))), dataDir)
            applyPatch()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            logPatchResult(false)
            onDataUpdateFailed?.invoke()
            return
        }
        logPatchResult(true)
        onDataUpdateReady?.invoke()
    }

    private fun logPatchResult(good: Boolean) {
        FirebaseAnalytics.getInstance(context).logEvent("patch_data", Bundle().apply {
            putString("version", installedPatchVersionString() ?: "?")
            putString("success", if (good) "yes" else "no")
        })
        Log.d(tag, "Patch installed: " + good)
    }

    private fun removePatchInfo() {
        File(dataDir, versionFileName).delete()
    }

    fun applyPatch() {
        val fileResolver: IFilePathResolver = FileResolver(dataDir)
        val good = PatchApplicator.applyPatch(fileResolver, fileResolver)
        // The downloaded version file is moved into place before the .tmp sweep below, which would
        // delete it; only when the applicator succeeds, so a failed patch is fetched again.
        with(File(dataDir, versionFileName)) {
            // Deleted whether or not the patch succeeds, so after a failure the installed patch
            // version reads as null.
            delete()
        }
        with(File(dataDir, tempFileName(versionFileName))) {
            if (good) renameTo(File(dataDir, versionFileName))
        }
        // The cleanup and the final throw both run after the rename, so temporary files are
        // removed even when the applicator fails.
        deleteFiles(".patch")
        deleteFiles(".tmp")
        if (!good) throw Exception("PatchApplicator failed")
    }

    private fun setAppDataVersion(version: String) {
        with (PreferenceManager.getDefaultSharedPreferences(context).edit()) {
            putString("app_data_version", version)
            // commit() writes synchronously, so the flag is on disk before unpacking or the
            // version lookup continues.
            commit()
        }
    }

    /**
     * Existing files are replaced entry by entry. A file entry needs its parent directory to exist
     * already or to appear earlier as a directory entry.
     */
    private fun unpackZip(inputStream: InputStream, outputPath: String) {
        val zipStream = ZipInputStream(BufferedInputStream(inputStream))

        var entry : ZipEntry?
        while (zipStream.nextEntry.also { entry = it } != null) {
            if (entry!!.isDirectory) {
                entryFile(outputPath, entry!!.name).mkdirs()
                continue
            } else {
                val outputStream: OutputStream = entryFile(outputPath, entry!!.name)
                    .also { if (it.exists()) it.delete() }
                    .let { FileOutputStream(it) }

                val buffer = ByteArray(8*1024)
                var bytesCount: Int
                // Copies 8 KiB at a time until read returns -1 at the end of the current entry.
                while (zipStream.read(buffer).also { bytesCount = it } != -1) {
                    outputStream.write(buffer, 0, bytesCount)
                }
                outputStream.close()

                zipStream.closeEntry()
            }
        }
        zipStream.close()
    }

    /**
     * Compares canonical paths, so an entry such as "../x" that resolves outside outputPath throws
     * IOException and aborts the whole unpack.
     */
    private fun entryFile(outputPath: String, name: String): File {
        val file = File(outputPath, name)
        val base = File(outputPath).canonicalFile
        val target = file.canonicalFile
        if (target != base && !target.path.startsWith(base.path + File.separator)) {
            throw IOException("Zip entry is outside of the target directory: " + name)
        }
        return file
    }

    private fun getActiveDownloadTask() : FileDownloadTask? {
        return FirebaseStorage.getInstance().reference.activeDownloadTasks.getOrNull(0)
    }

    /**
     * Any stale temp file is removed, and the file is downloaded into "<name>.tmp".
     * onFileDownloaded later reads that temp copy.
     */
    private fun download(fileName: String) {
        Log.d(tag, "Begin downloading: " + fileName)
        File(dataDir, tempFileName(fileName)).also { if (it.exists()) it.delete() }
            .let { FirebaseStorage.getInstance().getReference().child(fileName).getFile(it) }
            .also { attachListeners(it) }
        Log.d(tag, "Listeners attached")
    }

    private fun attachListeners(task: FileDownloadTask) {
        val activity = activityContext

        // Without a live activity no listener is attached and the result is not handled, unless a
        // later updateActivityContext reattaches to the task.
        if (activity == null || activity.isDestroyed) {
            Log.d(tag, "Failed to attach listeners: activity context destroyed")
            return
        }

        // The success listener is activity-scoped and so is dropped when that activity stops,
        // while the failure listener is not.
        task.addOnSuccessListener(activity) {
            // The reference name is its last path segment, which is matched against the version
            // and patch file names.
            onFileDownloaded(it.storage.name)
        }.addOnFailureListener {
            onFileDownloadFailed(it)
        }
    }

    private fun onFileDownloadFailed(e: java.lang.Exception) {
        // Removes every .tmp file in dataDir, including any partial download.
        deleteFiles(".tmp")
        FirebaseCrashlytics.getInstance().recordException(e)
        Log.d(tag, "Failed to download file")
    }

    /**
     * Version files hold "major.patch". With bundled major 5 and installed "5.12", a downloaded
     * "5.13" fetches the patch and "5.12" is up to date. "6.1" requests an app update for 1, while
     * "4.x" or an unreadable file counts as not needed.
     */
    private fun onFileDownloaded(downloaded: String) {
        Log.d(tag, "Downloaded file: " + downloaded)
        when {
            downloaded == versionFileName -> {
                val majorVersion = getDataMajVersionInt()
                val patchVersion = patchVersionInt(versionFileName)
                val downloadedVersion = patchVersionInt(tempFileName(versionFileName))
                Log.d(tag, "Major version: " + majorVersion)
                Log.d(tag, "Old version: " + v2str(patchVersion))
                Log.d(tag, "New version: " + v2str(downloadedVersion))
                when {
                    downloadedVersion == null || downloadedVersion[0] < majorVersion -> {
                        Log.d(tag, "Current version is fresher than patch major version")
                        if (moreUpdateReports) onDataUpdateNotNeeded?.invoke()
                    }
                    downloadedVersion[0] != majorVersion -> {
                        Log.d(tag, "Patch does not match current data version")
                        requestAppUpdate(downloadedVersion[1])
                    }
                    patchVersion != null && patchVersion[1] == downloadedVersion[1] -> {
                        Log.d(tag, "Data is up-to-date ")
                        if (moreUpdateReports) onDataUpdateNotNeeded?.invoke()
                    }
                    else -> {
                        Log.d(tag, "Start patch download")
                        download(patchFileName)
                    }
                }
            }
            downloaded == patchFileName -> {
                Log.d(tag, "Run patch installer")
                runPatchInstaller()
            }
            else -> {
                FirebaseCrashlytics.getInstance().recordException(Exception("Downloaded unknown file"))
                Log.d(tag, "Downloaded unknown file")
                if (moreUpdateReports) onDataUpdateFailed?.invoke()
            }
        }
    }

    /**
     * The first request for a given version always fires the callback; repeats fire only when
     * reports are enabled. The preference is written asynchronously with apply().
     */
    private fun requestAppUpdate(reqVersion: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val savedReqVersion = prefs.getInt(keyUpdateAppVersion, 0)
        if (savedReqVersion == reqVersion) {
            if (moreUpdateReports) onAppUpdateRequired?.invoke()
            return
        }
        with(prefs.edit()) {
            putInt(keyUpdateAppVersion, reqVersion)
            apply()
        }
        onAppUpdateRequired?.invoke()
    }

    private fun deleteFiles(nameEnding: String) {
        for (file in File(dataDir).listFiles() ?: arrayOf()) {
            if (file.name.endsWith(nameEnding)) file.delete()
        }
    }

    private fun didUpdateIntervalPass(): Boolean {
        // In debug mode the first call returns false and every later one returns true.
        if (debugMode) return debugCounter++ != 0
        val saved = PreferenceManager.getDefaultSharedPreferences(context)
            .getLong(keyUpdateTime, -1)
        val now = System.currentTimeMillis()
        val dtime = now - saved
        // A check is due when nothing has been saved yet or the clock went backwards. It is also
        // due once 24 hours have passed, so with saved at 1000 it is due from 86_401_000 on.
        return saved <= 0 || dtime <= 0 || dtime >= updateIntervalMs
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetworkInfo = connectivityManager?.activeNetworkInfo
        // False when the service is unavailable or no network is active.
        return activeNetworkInfo?.isConnected == true
    }

    private fun recordUpdateTime() {
        with (PreferenceManager.getDefaultSharedPreferences(context).edit()) {
            putLong(keyUpdateTime, System.currentTimeMillis())
            commit()
        }
    }

    private fun tempFileName(fileName: String) = fileName + ".tmp"

    /**
     * Returns the patch part of the installed file, so "5.12" gives "12"; it is null when the file
     * is missing or does not have exactly two parts.
     */
    private fun installedPatchVersionString(): String? {
        return patchVersionString(versionFileName)
            ?.split(Regex("\\."))
            ?.takeIf { it.size == 2 }
            ?.let { it[1] }
    }

    private fun patchVersionString(fileName: String): String? {
        return try {
            BufferedReader(FileReader(File(dataDir, fileName))).use { it.readLine() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * toInt runs outside any try, so a non-numeric part throws NumberFormatException to the
     * caller.
     */
    private fun patchVersionInt(fileName: String): IntArray? {
        return patchVersionString(fileName)
            ?.split(Regex("\\."))
            ?.takeIf { it.size == 2 }
            ?.let { intArrayOf(it[0].toInt(), it[1].toInt()) }
    }

    private fun v2str(version: IntArray?): String {
        // Formats for logging, giving "none" when no version could be read.
        return version?.let { it[0].toString() + "." + it[1].toString() } ?: "none"
    }
}
