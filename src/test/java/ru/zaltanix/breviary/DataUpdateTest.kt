/*
 * Tests the data update from start to end. A patch is built from the installed data with the
 * project's own writers and zipped next to a version.info in a local folder. serve() then names
 * that folder in FirebaseStorage.DIR_PROPERTY before DataModel.checkUpdate runs. The tests cover
 * installing a newer patch, refusing equal or unreadable versions, the app-update dialog for a
 * newer major, the once-a-day check on resume, failure reports and cleanup, and a download that
 * reaches a recreated activity. In each test, patchShownHymn must write the files and serve() must
 * set the property before the check that should see them.
 */
package ru.zaltanix.breviary

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import com.google.firebase.storage.FirebaseStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import ru.zaltanix.breviary.util.AppUtil
import ru.zaltanix.breviary.viewmodel.RootViewModel
import ru.zaltanix.io.BinResource
import ru.zaltanix.io.DataFile
import ru.zaltanix.io.FilePathResolver
import ru.zaltanix.io.PatchDataFile
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The data update: version.info, then patch.zip, from the Firebase Storage stand-in's folder. */
@RunWith(RobolectricTestRunner::class)
class DataUpdateTest : AppTestBase() {
    /**
     * Folder served as the download source once serve() names it in the system property. It is
     * created at construction so patchShownHymn can write into it before or after serve().
     */
    private val storage = File(context.cacheDir, "storage").apply { mkdirs() }
    /**
     * A getter, so each use reads AppUtil.dataDir again after the activity has unpacked its data,
     * instead of a path fixed when the test object was built.
     */
    private val dataDir get() = File(AppUtil.dataDir(context))

    @After
    fun noStorage() {
        // Clearing the property after each test means the next test starts with no download
        // source, which the check on start in automaticCheckRunsOnceADay depends on.
        System.clearProperty(FirebaseStorage.DIR_PROPERTY)
    }

    private fun serve() = System.setProperty(FirebaseStorage.DIR_PROPERTY, storage.path)

    /**
     * Gives null when no alert dialog has been shown since the last ShadowAlertDialog.reset, so
     * assertNull can check that nothing appeared.
     */
    private fun dialogMessage() = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { shadowOf(it).message?.toString() }

    /** A patch that gives the shown hour's first hymn a new text, made with the project's writers. */
    private fun patchShownHymn(version: String, text: String, entries: List<Pair<String, ByteArray?>>? = null) {
        val rvm = RootViewModel.get(context)
        val work = File(context.cacheDir, "patch").apply { deleteRecursively(); mkdirs() }
        val resolver = FilePathResolver(work.path)
        val strings = DataFile("strings.patch", resolver, false)
        // The new text is appended after the installed strings, so its offset is the length of
        // strings.bin plus the patch file's current write position. For example, a 1000-byte
        // strings.bin and a write position of 0 make the hymn point to 1000.
        val offset = File(dataDir, "strings.bin").length().toInt() + strings.wPosition()
        strings.writeString(text)
        strings.close()
        val data = BinResource(FilePathResolver(dataDir.path))
        data.openResource(true, false)
        // Puts the reader on the entry for the date and hour the main screen shows, so the offset
        // looked up next is that hour's first hymn.
        data.setCurrentEntry(rvm.date.year(), rvm.date.month1(), rvm.date.dayOfMonth(), rvm.hour)
        PatchDataFile("edata.patch", resolver, false).apply {
            // edata.patch only remaps the hymn's slot to the new string offset; the text itself
            // travels in strings.patch.
            itemPatch()[data.getCurrEntryOffset("h${rvm.hour}_hymn_1", false)] = offset
            close()
        }
        data.closeResource()
        ZipOutputStream(FileOutputStream(File(storage, "patch.zip"))).use { zip ->
            for ((name, bytes) in entries ?: listOf("strings.patch" to null, "edata.patch" to null)) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes ?: File(work, name).readBytes())
                zip.closeEntry()
            }
        }
        // Written last, as one line with a trailing newline; readers in these tests trim it.
        File(storage, "version.info").writeText("$version\n")
    }

    /**
     * enforce true is a check the user asked for and false is the automatic one. idle() drains the
     * looper so the download and the toast or dialog it produces are done before the asserts.
     */
    private fun checkNow(enforce: Boolean) {
        RootViewModel.get(context).dataModel.checkUpdate(activity, enforce)
        idle()
    }

    @Test
    fun updateFromTheDrawerInstallsTheNewerPatch() {
        startMain()
        patchShownHymn("261217.270115", "Исправленный текст гимна.&&Второй вариант.")
        serve()
        choose(R.id.nav_update)
        idle()
        assertEquals(context.getString(R.string.txt_patch_installed), ShadowToast.getTextOfLatestToast())
        assertTrue(page.contains("Исправленный текст гимна."))
        assertEquals("261217.270115", File(dataDir, "version.info").readText().trim())
        // After the install only the three .bin files and version.info remain, with no .patch,
        // .tmp or zip left in the data folder.
        assertEquals(listOf("cedata.bin", "edata.bin", "strings.bin", "version.info"), dataDir.list()!!.sorted())
        // getPatchVersion gives the part after the dot.
        assertEquals("270115", RootViewModel.get(context).dataModel.getPatchVersion())
        // the same patch again: nothing to do
        checkNow(true)
        assertEquals(context.getString(R.string.txt_update_not_needed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun versionRules() {
        startMain()
        serve()
        // The major part here is below the installed data's 261217 (see
        // MainScreenTest.versionMatching), so nothing is installed.
        patchShownHymn("261216.5", "x")
        checkNow(true)
        assertEquals(context.getString(R.string.txt_update_not_needed), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // Text that is not a version counts as nothing to do, not as an error.
        File(storage, "version.info").writeText("no version\n")
        checkNow(true)
        assertEquals(context.getString(R.string.txt_update_not_needed), ShadowToast.getTextOfLatestToast())

        // a newer major asks for an app update: once by itself, again only when asked
        File(storage, "version.info").writeText("270101.1\n")
        checkNow(true)
        assertEquals(context.getString(R.string.txt_need_update), dialogMessage())
        ShadowAlertDialog.reset()
        // Removing the timestamp lets the automatic check run now. The check that follows
        // therefore shows that the dialog itself is not repeated, not that the check was skipped.
        prefs.edit().remove("patch.timestamp_update_check").commit()
        checkNow(false)
        assertNull(dialogMessage())
        checkNow(true)
        assertEquals(context.getString(R.string.txt_need_update), dialogMessage())
        // A newer major installs nothing: no version.info is written into the data folder.
        assertFalse(File(dataDir, "version.info").exists())
    }

    @Test
    fun automaticCheckRunsOnceADay() {
        startMain()      // the check on resume found no storage
        serve()
        patchShownHymn("261217.270115", "Исправленный текст гимна.&&Второй вариант.")
        // This resume's automatic check does not install, because the check at start already
        // counted as today's.
        controller.pause().resume()
        idle()
        assertFalse(page.contains("Исправленный текст гимна."))
        // a clock that went back counts as passed
        prefs.edit().putLong("patch.timestamp_update_check", System.currentTimeMillis() + 3_600_000).commit()
        controller.pause().resume()
        idle()
        assertTrue(page.contains("Исправленный текст гимна."))
    }

    @Test
    fun failures() {
        startMain()
        // no network, asked: the network error
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // A null active network means no connection. The saved info is put back afterwards so the
        // later steps can download.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        checkNow(true)
        assertEquals(context.getString(R.string.txt_network_error), dialogMessage())
        shadowOf(connectivity).setActiveNetworkInfo(network)

        // a failed download: no .tmp left, the failure reported
        serve()
        // Storage is served but this test has written no patch yet, so the download fails.
        checkNow(true)
        assertTrue(dataDir.list()!!.none { it.endsWith(".tmp") })
        // The failure goes to the crash reporter, whose last log line under this tag is the
        // recorded exception.
        assertEquals("recorded exception", ShadowLog.getLogsForTag("FirebaseCrashlytics").last().msg)

        // a patch that can't be applied: the failure dialog
        ShadowAlertDialog.reset()
        // Only strings.patch is zipped, without edata.patch, and the check reports that this patch
        // can't be applied.
        patchShownHymn("261217.270115", "x", listOf("strings.patch" to null))
        checkNow(true)
        assertEquals(context.getString(R.string.txt_reinstall), dialogMessage())
        assertTrue(dataDir.list()!!.none { it.endsWith(".tmp") || it.endsWith(".patch") })

        // zip entries that would land outside the data folder are refused
        ShadowAlertDialog.reset()
        // An entry name with a parent-directory step; extracting it as is would write beside the
        // data folder.
        patchShownHymn("261217.270116", "x", listOf("../outside.bin" to ByteArray(4)))
        checkNow(true)
        assertFalse(File(dataDir.parentFile, "outside.bin").exists())
        assertEquals(context.getString(R.string.txt_reinstall), dialogMessage())

        // data not ready, asked: the app update dialog
        ShadowAlertDialog.reset()
        // An empty stored data version makes the data count as not ready.
        prefs.edit().putString("app_data_version", "").commit()
        checkNow(true)
        assertEquals(context.getString(R.string.txt_need_update), dialogMessage())
    }

    @Test
    fun downloadReachesTheRecreatedActivity() {
        val first = startMain().get()
        // Both screens reach the same dataModel through RootViewModel.get(context).
        val second = startMain().get()      // the screen made again, as after a recreation
        patchShownHymn("261217.270115", "Исправленный текст гимна.&&Второй вариант.")
        serve()
        val dataModel = RootViewModel.get(context).dataModel
        dataModel.checkUpdate(first, true)
        // the host destroys the first screen while the download runs; the second one resumes
        org.robolectric.util.ReflectionHelpers.setField(first, "mDestroyed", true)
        assertEquals(1, FirebaseStorage.getInstance().reference.activeDownloadTasks.size)
        // The second screen's automatic check runs while the first download is in flight. The
        // asserts after idle expect the new text and the toast on the screen that is still alive.
        dataModel.checkUpdate(second, false)
        idle()
        assertTrue(page.contains("Исправленный текст гимна."))
        assertEquals(context.getString(R.string.txt_patch_installed), ShadowToast.getTextOfLatestToast())
    }
}
