/*
 * Robolectric tests of the per-device sheet, run against the adb that adb() drives. phoneAndDevice
 * installs an app on the shadowed phone, connects one device and installs that app there along
 * with one the phone lacks. openSheet goes to the device page, refreshes, opens the only row and
 * waits for loading to end. appAction opens a row's action dialog and presses one button. Device
 * state is read back from the files deviceFile returns.
 */
package com.elletor.sideloaderforfiretv

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.pref.Pref
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.adapters.FireTvDetailFragment
import com.elletor.sideloaderforfiretv.ui.dialogs.AppActionDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.EnjoyDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.PermissionDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.ScreenshotDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceSheetTest {

    private val hello = "com.example.hello"
    private val serial = "127.0.0.5:5555"

    @Before
    fun phoneAndDevice() {
        val file = apk(hello)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = hello
            applicationInfo = ApplicationInfo().apply { packageName = hello; sourceDir = file.path; nonLocalizedLabel = "Hello" }
        })
        adb("connect", "127.0.0.5")
        adb("-s", serial, "install", "-r", file.path)
        // tvonly is on the device but not the phone; the sheet lists only apps both have, so it
        // stays out.
        adb("-s", serial, "install", "-r", apk("com.example.tvonly").path)
    }

    /** The device sheet of the one device, opened from the Fire TV page. */
    private fun MainActivity.openSheet(): FireTvDetailFragment {
        click(R.id.navigation_fire_tv)
        val devices = findViewById<RecyclerView>(ViewIds.recyclerViewDevices)
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutDevice).pull()
        // Waits for the one connected device before opening its row.
        idleUntil { devices.adapter!!.itemCount == 1 }
        settle()
        devices.clickRow(0)
        val sheet = awaitDialog<FireTvDetailFragment>()
        // The sheet loads its apps behind a progress bar; once the bar is gone the list is filled.
        idleUntil { sheet.dialog!!.findViewById<View>(ViewIds.progressBar).visibility == View.GONE }
        settle()
        return sheet
    }

    private fun FireTvDetailFragment.apps() = dialog!!.findViewById<RecyclerView>(ViewIds.recyclerViewFireTvDetail)

    private fun MainActivity.appAction(sheet: FireTvDetailFragment, button: Int) {
        sheet.apps().clickRow(0, ViewIds.btnMore)
        awaitDialog<AppActionDialog>().click(button)
        settle()
    }

    /**
     * Lines of a device state file with blanks dropped, so an empty file reads as an empty list.
     */
    private fun lines(name: String) = deviceFile(serial, name).readLines().filter { it.isNotBlank() }

    @Test
    fun `the device sheet lists the device's apps that the phone has and acts on them`() {
        // Marks the app rated so the enjoy prompt stays away; the last test shows that prompt
        // follows a device action when the app is not rated.
        Pref.rated = true
        val activity = launch()
        val sheet = activity.openSheet()
        assertEquals(serial, sheet.texts()[0])
        assertEquals(1, sheet.apps().adapter!!.itemCount)
        assertEquals(listOf("Hello", hello), texts(sheet.apps().findViewHolderForAdapterPosition(0)!!.itemView).take(2))

        // Tapping a row launches the app, which then shows in the device's running list.
        sheet.apps().clickRow(0)
        assertTrue(idleUntil { lines("running") == listOf(hello) })

        activity.appAction(sheet, ViewIds.btnStop)
        assertTrue(idleUntil { lines("running").isEmpty() })

        activity.appAction(sheet, ViewIds.btnLaunch)
        // Gives the app some data so clearing has something to remove.
        File(deviceFile(serial, "data"), "$hello/settings").writeText("x")
        activity.appAction(sheet, ViewIds.btnClear)
        assertTrue(idleUntil { File(deviceFile(serial, "data"), hello).list()!!.isEmpty() })
        // Clearing also stopped the app launched just before, so nothing is running.
        assertEquals(emptyList<String>(), lines("running"))

        // Uninstalling with data kept removes the package but leaves its data directory.
        activity.appAction(sheet, ViewIds.btnUninstallKeepData)
        assertTrue(idleUntil { lines("packages") == listOf("com.example.tvonly") })
        assertTrue(File(deviceFile(serial, "data"), hello).exists())

        // After a refresh the uninstalled app drops out of the list.
        sheet.click(ViewIds.btnRefresh)
        assertTrue(idleUntil { sheet.apps().adapter!!.itemCount == 0 })

        adb("-s", serial, "install", "-r", apk(hello).path)
        sheet.click(ViewIds.btnRefresh)
        idleUntil { sheet.apps().adapter!!.itemCount == 1 }
        // A plain uninstall removes the data directory too.
        activity.appAction(sheet, ViewIds.btnUninstall)
        assertTrue(idleUntil { !File(deviceFile(serial, "data"), hello).exists() })
    }

    @Test
    fun `an app action acts on the app it was opened for, though the list reloaded under it`() {
        val first = "com.example.first"
        val file = apk(first)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = first
            applicationInfo = ApplicationInfo().apply { packageName = first; sourceDir = file.path; nonLocalizedLabel = "First" }
        })
        Pref.rated = true
        val activity = launch()
        val sheet = activity.openSheet()
        // The action dialog is opened for hello while it is the only row.
        sheet.apps().clickRow(0, ViewIds.btnMore)
        val action = activity.awaitDialog<AppActionDialog>()
        adb("-s", serial, "install", "-r", file.path)
        sheet.click(ViewIds.btnRefresh)
        // The list now holds two apps while the dialog is open. The uninstall below still removes
        // hello and leaves first on the device.
        assertTrue(idleUntil { sheet.apps().adapter!!.itemCount == 2 })
        action.click(ViewIds.btnUninstall)
        assertTrue(idleUntil { hello !in lines("packages") })
        assertTrue(first in lines("packages"))
    }

    @Test
    fun `a screenshot is taken on the device, pulled, shown and shared`() {
        // Storage permission is granted up front, so the screenshot dialog opens at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch()
        activity.openSheet().click(ViewIds.btnScreenshot)
        val screenshot = activity.awaitDialog<ScreenshotDialog>()
        val share = screenshot.dialog!!.findViewById<View>(ViewIds.btnShare)
        // Share stays disabled until a screenshot is saved.
        assertFalse(share.isEnabled)

        screenshot.click(ViewIds.btnTakeScreenshot)
        val saved = screenshot.dialog!!.findViewById<TextView>(ViewIds.tvSave)
        assertTrue(idleUntil { saved.visibility == View.VISIBLE })
        val path = activity.viewModel.screenshotPath
        assertEquals("Saved to $path", saved.text)
        // The pulled file is not empty and sits in a Screenshots folder with the screen-shot-
        // prefix.
        assertTrue(File(path).length() > 0)
        assertTrue(path.contains("/Screenshots/screen-shot-"))
        assertEquals(View.VISIBLE, screenshot.dialog!!.findViewById<View>(ViewIds.imgThumbnail).visibility)
        assertTrue(share.isEnabled)

        // Clears earlier scans so the check below sees only the one that sharing makes.
        ShadowMediaScannerConnection.reset()
        screenshot.click(ViewIds.btnShare)
        // Sharing has the saved file scanned into media.
        assertEquals(setOf(path), ShadowMediaScannerConnection.getSavedPaths())

        // the device is gone: no file comes back
        adb("disconnect", "127.0.0.5")
        screenshot.click(ViewIds.btnTakeScreenshot)
        val status = screenshot.dialog!!.findViewById<TextView>(ViewIds.tvStatus)
        assertTrue(idleUntil { status.visibility == View.VISIBLE })
        assertEquals(activity.getString(R.string.take_screen_shot_error), status.text)
        // A failed capture disables share again.
        assertFalse(share.isEnabled)
    }

    @Test
    fun `without storage permission the screenshot asks for it first`() {
        // With the permission not granted and a rationale due, the sheet opens PermissionDialog
        // instead of the screenshot dialog.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val activity = launch()
        val sheet = activity.openSheet()
        sheet.click(ViewIds.btnScreenshot)
        assertNull(activity.dialog<ScreenshotDialog>())
        val permission = activity.awaitDialog<PermissionDialog>()
        assertEquals(listOf(activity.getString(R.string.storage_permission), "Info", "Grant"), permission.texts())
        permission.click(ViewIds.btnInfo)
        // Info opens the app's system settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        sheet.click(ViewIds.btnScreenshot)
        activity.awaitDialog<PermissionDialog>().click(ViewIds.btnGrant)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        // Grants first and then delivers a granted result for the same request code; the
        // screenshot dialog then opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.awaitDialog<ScreenshotDialog>()
    }

    @Test
    fun `after a device action with no ad the enjoy prompt asks, and any second answer marks the app rated`() {
        // Each case answers the first question and then the follow-up on the same side. Right
        // twice leads to rating in the store, and left twice leads to asking for feedback.
        for ((first, second, event) in listOf(
                Triple(ViewIds.tvRight, ViewIds.tvRight, "rating(answer=yes)"),
                Triple(ViewIds.tvLeft, ViewIds.tvLeft, "feedback(answer=no)"))) {
            Pref.rated = false
            ShadowLog.clear()
            val activity = launch()
            val sheet = activity.openSheet()
            sheet.apps().clickRow(0)
            // Dismissing the sheet after a device action, with no ad ready, brings up the enjoy
            // prompt.
            sheet.dismiss()
            val enjoy = activity.awaitDialog<EnjoyDialog>()
            assertEquals(listOf("Enjoying the app?", "Not really", "Yes"), enjoy.texts())
            enjoy.click(first)
            // The follow-up is a new EnjoyDialog, told apart from the first by identity.
            idleUntil { activity.dialog<EnjoyDialog>() != null && activity.dialog<EnjoyDialog>() !== enjoy }
            val ask = activity.dialog<EnjoyDialog>()!!
            assertEquals(if (first == ViewIds.tvRight) "Would you rate it?" else "Would you tell us what to improve?", ask.texts()[0])
            ask.click(second)
            if (second == ViewIds.tvRight) {
                // Agreeing to rate opens the store's market: link for this app.
                assertEquals("market://details?id=com.elletor.sideloaderforfiretv", shadowOf(activity).nextStartedActivity.dataString)
            }
            // Either path ends with rated set and its own analytics event logged.
            assertTrue(Pref.rated)
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == event })
        }
        // once rated, it asks no more
        val activity = launch()
        val sheet = activity.openSheet()
        sheet.apps().clickRow(0)
        sheet.dismiss()
        settle()
        // rated is true after the loop, so no prompt opens.
        assertNull(activity.dialog<EnjoyDialog>())
    }
}
