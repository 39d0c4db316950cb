/*
 * Drives MainActivity under Robolectric through the install flows, from the Apps and APK pages to
 * the result dialog. Each test registers apps with the shadow PackageManager, starts the activity
 * with launch(), and polls the main looper with idleUntil before it reads views or the view model,
 * because lists and command results arrive from other threads. An install always takes the same
 * path: a row click, its ActionDialog, an optional DeviceDialog, and then the InstallDialog. The
 * adb script keeps each device's state under the app's HOME folder, so deviceFile can read back
 * what an install or launch did on that device.
 */
package com.elletor.sideloaderforfiretv

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Environment
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.pref.Pref
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.adapter.ApkBrowserFragment
import com.elletor.sideloaderforfiretv.ui.adapters.FireTvDetailFragment
import com.elletor.sideloaderforfiretv.ui.dialogs.ActionDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.DeviceDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.EnjoyDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.InstallDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class InstallTest {

    /**
     * Read through a getter on every use, so it always reaches the application Robolectric set up
     * for the running test.
     */
    private val packageManager get() = RuntimeEnvironment.getApplication().packageManager

    /**
     * Registers an installed app with the shadow PackageManager. sourceDir is the APK file the app
     * reads, so that file's size and contents decide the size column and the install outcome.
     * FLAG_SYSTEM marks an app the Apps page leaves out.
     */
    private fun installOnPhone(pkg: String, label: String, sourceDir: String, flags: Int = 0) {
        shadowOf(packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                this.sourceDir = sourceDir
                nonLocalizedLabel = label
                this.flags = flags
            }
        })
    }

    private fun MainActivity.apps() = findViewById<RecyclerView>(ViewIds.recyclerViewApp)

    /**
     * Needs a bound view holder for every row, so it only works while all rows are laid out; an
     * unbound row fails on the !!.
     */
    private fun MainActivity.rowTexts(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView) }

    /** Taps app row on the Apps page, then button of its ActionDialog. */
    private fun MainActivity.install(row: Int, button: Int = ViewIds.btnInstall) {
        apps().clickRow(row)
        // awaitDialog is needed because the row click only schedules the dialog.
        awaitDialog<ActionDialog>().click(button)
    }

    /**
     * Dismiss becomes visible only when the install command has finished, on success and on
     * failure alike, so only then are the status text and buttons final.
     */
    private fun MainActivity.result(): List<String> {
        val dialog = awaitDialog<InstallDialog>()
        idleUntil { dialog.dialog!!.findViewById<View>(ViewIds.btnDismiss).visibility == View.VISIBLE }
        return dialog.texts()
    }

    @Test
    fun `the Apps page lists the phone's own apps, refreshes, and offers install and info`() {
        installOnPhone("com.example.hello", "Hello", apk("com.example.hello").path)
        // The system-flagged app is not listed: the two expected rows are Hello and this app
        // itself.
        installOnPhone("com.example.system", "System", apk("com.example.system").path, ApplicationInfo.FLAG_SYSTEM)
        val activity = launch()
        idleUntil { activity.apps().adapter!!.itemCount == 2 }
        // settle gives the rows time to bind after the count is reached, since rowTexts needs
        // every view holder.
        settle()
        val rows = activity.rowTexts(activity.apps())
        // A row shows the label first and the package name second.
        assertEquals(listOf("Hello", "com.example.hello"), rows[0].take(2))
        assertEquals(listOf("Sideloader for Fire TV", "com.elletor.sideloaderforfiretv"), rows[1].take(2))

        installOnPhone("com.example.added", "Added", apk("com.example.added").path)
        // The new app appears only after a pull, which calls the refresh listener directly.
        activity.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutApp).pull()
        assertTrue(idleUntil { activity.apps().adapter!!.itemCount == 3 })

        // After the refresh the app labelled Added takes row 0, so Hello has moved to row 1.
        activity.apps().clickRow(1)
        val action = activity.awaitDialog<ActionDialog>()
        assertEquals(listOf("Hello", "Info", "Install", "Force install"), action.texts())
        action.click(ViewIds.btnInfo)
        // Info opens no dialog; it starts the system app-details screen for the package.
        val info = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.action)
        assertEquals("package:com.example.hello", info.dataString)
    }

    @Test
    fun `an install runs on the chosen device and its dialog launches, manages or dismisses`() {
        // Pref.rated is reset here, and an EnjoyDialog is expected after the launch further down.
        Pref.rated = false
        installOnPhone("com.example.hello", "Hello", apk("com.example.hello").path)
        adb("connect", "127.0.0.5")
        val activity = launch()
        idleUntil { activity.apps().adapter!!.itemCount == 2 }

        // A force install runs install with -rg, while the plain install further down runs with -r
        // only.
        activity.install(0, ViewIds.btnInstallForce)
        activity.awaitDialog<DeviceDialog>().dialog!!.findViewById<RecyclerView>(ViewIds.recyclerViewDevice).clickRow(0)
        assertEquals(listOf("Success", "Launch", "Manage", "Dismiss"), activity.result())
        assertTrue(activity.viewModel.command.startsWith("adb -s '127.0.0.5:5555' install -rg "))
        // The device's packages file confirms that the install reached that serial.
        assertEquals("com.example.hello", deviceFile("127.0.0.5:5555", "packages").readText().trim())

        activity.awaitDialog<InstallDialog>().click(ViewIds.btnLaunch)
        // Polled, because the launch command runs on a shell thread.
        assertTrue(idleUntil { deviceFile("127.0.0.5:5555", "running").readText().trim() == "com.example.hello" })
        activity.awaitDialog<EnjoyDialog>().dismiss()

        // the chosen device is the only one: no question this time
        activity.install(0)
        assertNull(activity.dialog<DeviceDialog>())
        assertTrue(activity.viewModel.command.startsWith("adb -s '127.0.0.5:5555' install -r "))
        assertEquals("Success", activity.result()[0])
        activity.awaitDialog<InstallDialog>().click(ViewIds.btnManage)
        // FireTvDetailFragment is found through dialogs(), so it is a showing DialogFragment.
        activity.awaitDialog<FireTvDetailFragment>()
    }

    @Test
    fun `install failures show the reason with the error icon and only dismiss`() {
        installOnPhone("com.example.gone", "Gone", "/nonexistent/gone.apk")
        // A text file with an .apk name does reach adb, which rejects it with a parse failure
        // quoted in full.
        val notAnApk = File(RuntimeEnvironment.getApplication().cacheDir, "broken.apk").apply { writeText("not a zip") }
        installOnPhone("com.example.broken", "Broken", notAnApk.path)
        adb("connect", "127.0.0.5")
        val activity = launch()
        // Setting the device directly means no DeviceDialog is asked.
        activity.viewModel.selectedDeviceId = "127.0.0.5:5555"
        // The rows are Broken, Gone and this app, so install(1) is the missing file and install(0)
        // is the text file.
        idleUntil { activity.apps().adapter!!.itemCount == 3 }

        activity.install(1)
        // For the missing file, the dialog shows only the generic failure text and Dismiss.
        assertEquals(listOf("Install fail", "Dismiss"), activity.result())
        activity.awaitDialog<InstallDialog>().click(ViewIds.btnDismiss)

        activity.install(0)
        assertEquals("adb: failed to install ${notAnApk.path}: Failure [INSTALL_PARSE_FAILED_NOT_APK: Failed to parse ${notAnApk.path}]", activity.result()[0])
        // On failure the Launch button is gone, not just disabled.
        assertEquals(View.GONE, activity.dialog<InstallDialog>()!!.dialog!!.findViewById<View>(ViewIds.btnLaunch).visibility)
    }

    @Test
    fun `app sizes are shown in byte, kb, mb and gb steps`() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // The sizes straddle each step: 1023 stays in bytes, 1536 = 1.5 × 1024 gives 1.5 kb,
        // 1572864 gives 1.5 mb and 2^30 gives 1 gb, which shows a whole value printed without a
        // decimal.
        for ((name, size) in listOf("a" to 1023L, "b" to 1536L, "c" to 1024L * 1024 * 3 / 2, "d" to (1L shl 30))) {
            val file = File(dir, "$name.apk")
            // setLength makes a file of exactly that many bytes without writing any content.
            RandomAccessFile(file, "rw").use { it.setLength(size) }
            installOnPhone("com.example.$name", name, file.path)
        }
        val activity = launch()
        // Five rows are the four apps plus this one; the filter below removes this app by its
        // package prefix.
        idleUntil { activity.apps().adapter!!.itemCount == 5 }
        settle()
        assertEquals(listOf("1023 byte", "1.5 kb", "1.5 mb", "1 gb"), activity.viewModel.appInfoList.value!!.filter { it.packageName.startsWith("com.example") }.map { it.size })
    }

    @Test
    fun `the APK page browses storage and installs an apk file`() {
        val root = Environment.getExternalStorageDirectory()
        val download = File(root, "Download").apply { mkdirs() }
        apk("com.example.file").copyTo(File(download, "file.apk"))
        File(download, "notes.txt").writeText("notes")
        // Its name ends in .apk, but it cannot be parsed, so it is expected to get the plain file
        // icon like notes.txt.
        File(download, "broken.apk").writeText("not an apk")
        adb("connect", "127.0.0.5")
        // With the permission granted, the permission banner is expected to stay hidden.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch()
        // Page 1 of the ViewPager is the APK browser.
        activity.findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
        val list = activity.findViewById<RecyclerView>(ViewIds.recyclerViewApk)
        val label = activity.findViewById<TextView>(ViewIds.tvCurrentDir)
        idleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(root.name, label.text)
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.llPermission).visibility)

        list.clickRow(activity.viewModel.fileList.value!!.indexOfFirst { it.name == "Download" })
        assertTrue(idleUntil { label.text == "Download" && list.adapter!!.itemCount == 3 })
        val files = activity.viewModel.fileList.value!!
        assertEquals(setOf("file.apk", "notes.txt", "broken.apk"), files.map { it.name }.toSet())
        val apkItem = files.first { it.name == "file.apk" }
        assertEquals("com.example.file", apkItem.packageName)
        // A parsed APK gets a Drawable icon, while the other files get the ic_file resource id.
        assertTrue(apkItem.icon is Drawable)
        assertEquals(R.drawable.ic_file, files.first { it.name == "notes.txt" }.icon)
        assertEquals(R.drawable.ic_file, files.first { it.name == "broken.apk" }.icon)

        // (FileItem's own comparison makes every two files equal, so they are found by name)
        list.clickRow(files.indexOfFirst { it.name == "file.apk" })
        val action = activity.awaitDialog<ActionDialog>()
        // A file row offers no Info button, unlike an app row.
        assertEquals(listOf("file.apk", "Install", "Force install"), action.texts())
        action.click(ViewIds.btnInstall)
        activity.awaitDialog<DeviceDialog>().dialog!!.findViewById<RecyclerView>(ViewIds.recyclerViewDevice).clickRow(0)
        assertEquals("Success", activity.result()[0])
        assertEquals("com.example.file", deviceFile("127.0.0.5:5555", "packages").readText().trim())
        activity.awaitDialog<InstallDialog>().click(ViewIds.btnDismiss)

        activity.click(ViewIds.btnUp)
        assertTrue(idleUntil { label.text == root.name })
        list.clickRow(activity.viewModel.fileList.value!!.indexOfFirst { it.name == "Download" })
        idleUntil { label.text == "Download" }
        activity.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutApk).pull()
        // A pull goes back to the storage root rather than reloading the current folder.
        assertTrue(idleUntil { label.text == root.name })
        idleUntil { activity.viewModel.fileList.value!!.any { it.name == "Download" } }

        // with the storage gone, a refresh lists nothing
        root.deleteRecursively()
        activity.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutApk).pull()
        assertTrue(idleUntil { list.adapter!!.itemCount == 0 })
    }

    @Test
    fun `the APK page asks for storage with its banner`() {
        // With the rationale flag set, the banner is expected to show on the APK page.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val activity = launch()
        activity.findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
        settle(200)
        val banner = activity.findViewById<View>(ViewIds.llPermission)
        assertEquals(View.VISIBLE, banner.visibility)

        activity.click(ViewIds.btnGrant)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ApkBrowserFragment>().single()
        // The permission result is delivered to the fragment by hand, because the shadow only
        // records the request.
        page.onRequestPermissionsResult(ApkBrowserFragment.REQUEST_CODE_PERMISSION, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(View.GONE, banner.visibility)
        // Granting hides the banner and leaves the page attached.
        assertFalse(page.isDetached)
    }
}
