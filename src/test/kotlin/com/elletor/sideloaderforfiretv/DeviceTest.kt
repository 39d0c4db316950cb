package com.elletor.sideloaderforfiretv

import android.graphics.Color
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.pref.Pref
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.adapters.FireTvDetailFragment
import com.elletor.sideloaderforfiretv.ui.dialogs.ActionDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.DeviceDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.HelpDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.InstallDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.TroubleshootDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    private fun MainActivity.devices() = findViewById<RecyclerView>(ViewIds.recyclerViewDevices)

    private fun MainActivity.connectTyped(ip: String) {
        click(ViewIds.btnAdd)
        findViewById<EditText>(ViewIds.etIp).setText(ip)
        click(ViewIds.btnSearch)
    }

    private fun offlineDeviceSetting() {
        File(home(), ".adb").mkdirs()
        File(home(), ".adb/devices").writeText("127.0.0.5 AFTMM stick\n127.0.0.7 AFTT old_stick offline\n")
    }

    @Test
    fun `the Fire TV page connects a typed address, lists it and disconnects it`() {
        val activity = launch()
        activity.click(R.id.navigation_fire_tv)
        activity.connectTyped("127.0.0.5")
        assertTrue(idleUntil { activity.devices().adapter!!.itemCount == 1 })
        settle()
        val row = activity.devices().findViewHolderForAdapterPosition(0)!!.itemView
        // Row texts are name, model, serial with :5555 added, and state.
        assertEquals(listOf("fire_tv_stick_4k", "AFTMM", "127.0.0.5:5555", "online"), texts(row))
        // An online state shows in green.
        assertEquals(activity.getColor(R.color.green), row.findViewById<TextView>(ViewIds.tvState).currentTextColor)
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.llAdd).visibility)
        // After a connect the add panel closes and the typed address is saved for next time.
        assertEquals("127.0.0.5", Pref.prevIp)

        activity.devices().clickRow(0)
        activity.awaitDialog<FireTvDetailFragment>().dismiss()

        activity.devices().clickRow(0, ViewIds.btnDisconnect)
        assertTrue(idleUntil { activity.devices().adapter!!.itemCount == 0 })
        assertEquals("disconnected 127.0.0.5:5555", snackbarText(activity))
        // Disconnecting leaves the connected file under home()/.adb empty.
        assertEquals("", File(home(), ".adb/connected").readText())

        // the last address comes back in the add panel
        val next = launch()
        assertEquals("127.0.0.5", next.findViewById<EditText>(ViewIds.etIp).text.toString())
    }

    @Test
    fun `leaving the page just after a device is added does not crash`() {
        val app = start()
        val activity = app.get()
        activity.click(R.id.navigation_fire_tv)
        activity.connectTyped("127.0.0.5")
        assertTrue(idleUntil { activity.devices().adapter!!.itemCount == 1 })
        // The activity is destroyed right after the row appears. Idling the main looper for a
        // second then runs queued callbacks, and the test passes if none throws.
        app.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun `the add panel checks the address before it connects`() {
        val activity = launch()
        activity.click(R.id.navigation_fire_tv)
        val error = activity.findViewById<TextView>(ViewIds.tvError)
        // An empty address and a three-part address each show their own error.
        for ((typed, message) in listOf("" to R.string.input_ip, "192.168.1" to R.string.input_ip_wrong_format)) {
            activity.connectTyped(typed)
            assertEquals(View.VISIBLE, error.visibility)
            assertEquals(activity.getString(message), error.text)
        }
        // Search stays enabled after a rejected address, and nothing was connected.
        assertTrue(activity.findViewById<View>(ViewIds.btnSearch).isEnabled)
        assertFalse(File(home(), ".adb/connected").readText().isNotEmpty())

        // The panel's help button opens the same help dialog as the menu.
        activity.click(ViewIds.btnHelp)
        activity.awaitDialog<HelpDialog>()
    }

    @Test
    fun `each connect reply has its own outcome`() {
        val activity = launch()
        activity.click(R.id.navigation_fire_tv)
        activity.connectTyped("127.0.0.5")
        idleUntil { activity.devices().adapter!!.itemCount == 1 }

        // Connecting the same address again shows adb's already-connected reply as a snackbar.
        activity.connectTyped("127.0.0.5")
        assertTrue(idleUntil { snackbarText(activity) == "already connected to 127.0.0.5:5555" })

        activity.connectTyped("127.0.0.9")
        val troubleshoot = activity.awaitDialog<TroubleshootDialog>()
        assertEquals(listOf("127.0.0.9", "Issue: failed to connect to '127.0.0.9:5555': Connection refused", "Reconnect", "Reset"), troubleshoot.texts())
        assertTrue(activity.findViewById<View>(ViewIds.btnSearch).isEnabled)
    }

    @Test
    fun `an offline device is grey and opens troubleshooting, whose reset drops the connections`() {
        offlineDeviceSetting()
        adb("connect", "127.0.0.7")
        val activity = launch()
        activity.click(R.id.navigation_fire_tv)
        // The pull refresh loads the list.
        activity.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutDevice).pull()
        idleUntil { activity.devices().adapter!!.itemCount == 1 }
        settle()
        val row = activity.devices().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("offline", row.findViewById<TextView>(ViewIds.tvState).text)
        assertEquals(activity.getColor(R.color.gray_4), row.findViewById<TextView>(ViewIds.tvState).currentTextColor)
        // Offline rows show reconnect and hide disconnect while keeping its space, INVISIBLE
        // rather than GONE.
        assertEquals(View.VISIBLE, row.findViewById<View>(ViewIds.btnReconnect).visibility)
        assertEquals(View.INVISIBLE, row.findViewById<View>(ViewIds.btnDisconnect).visibility)

        activity.devices().clickRow(0, ViewIds.btnReconnect)
        // Reconnecting a device that is connected but offline gets adb's already-connected reply.
        assertTrue(idleUntil { snackbarText(activity) == "already connected to 127.0.0.7:5555" })

        // Tapping an offline row opens troubleshooting instead of the device sheet.
        activity.devices().clickRow(0)
        val troubleshoot = activity.awaitDialog<TroubleshootDialog>()
        assertEquals("Issue: The device is offline", troubleshoot.texts()[1])
        // Reset drops every connection: the list empties and the connected file is blank.
        troubleshoot.click(ViewIds.btnReset)
        assertTrue(idleUntil { activity.devices().adapter!!.itemCount == 0 })
        assertEquals("", File(home(), ".adb/connected").readText())
    }

    @Test
    fun `the general troubleshooting shows the checklist without device actions`() {
        val activity = launch()
        // From the menu no device is involved, so the checklist takes the place of the issue line
        // and both device buttons are disabled.
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.nav_troubleshoot)
        val troubleshoot = activity.awaitDialog<TroubleshootDialog>()
        assertEquals(activity.getString(R.string.troubleshoot_checklist), troubleshoot.texts()[1])
        assertFalse(troubleshoot.dialog!!.findViewById<View>(ViewIds.btnReconnect).isEnabled)
        assertFalse(troubleshoot.dialog!!.findViewById<View>(ViewIds.btnReset).isEnabled)
    }

    @Test
    fun `an install asks for a device when none is chosen, then runs on the picked one`() {
        offlineDeviceSetting()
        adb("connect", "127.0.0.5")
        adb("connect", "127.0.0.7")
        val activity = launch()
        assertNull(activity.dialog<DeviceDialog>()) // the start's scan asks nothing

        // The first app row opens its action dialog; with no device chosen, install opens the
        // chooser.
        activity.findViewById<RecyclerView>(ViewIds.recyclerViewApp).clickRow(0)
        activity.awaitDialog<ActionDialog>().click(ViewIds.btnInstall)
        var chooser = activity.awaitDialog<DeviceDialog>()
        val rows = chooser.dialog!!.findViewById<RecyclerView>(ViewIds.recyclerViewDevice)
        idleUntil { rows.adapter!!.itemCount == 2 }
        // The title comes first, then each device's name, model, serial and state, then the three
        // buttons.
        assertEquals(listOf("Choose a device", "stick", "AFTMM", "127.0.0.5:5555", "online", "old_stick", "AFTT", "127.0.0.7:5555", "offline", "Scan", "Add device", "Close"), chooser.texts())

        // Picking the offline device opens troubleshooting rather than installing.
        rows.clickRow(1)
        assertEquals("Issue: The device is offline", activity.awaitDialog<TroubleshootDialog>().texts()[1])
        activity.dialog<TroubleshootDialog>()!!.dismiss()

        // Called here, listDevices reopens the chooser, unlike the scan at start.
        activity.viewModel.listDevices()
        chooser = activity.awaitDialog<DeviceDialog>()
        chooser.dialog!!.findViewById<RecyclerView>(ViewIds.recyclerViewDevice).clickRow(0)
        val install = activity.awaitDialog<InstallDialog>()
        // The install runs on the picked device, which becomes selectedDeviceId; its packages file
        // then holds only this app.
        assertTrue(idleUntil { install.texts().firstOrNull() == "Success" })
        assertEquals("127.0.0.5:5555", activity.viewModel.selectedDeviceId)
        assertEquals("com.elletor.sideloaderforfiretv", deviceFile("127.0.0.5:5555", "packages").readText().trim())
    }

    @Test
    fun `the chooser scans, adds a device on the Fire TV page, and says when there is none`() {
        val activity = launch()
        activity.findViewById<RecyclerView>(ViewIds.recyclerViewApp).clickRow(0)
        activity.awaitDialog<ActionDialog>().click(ViewIds.btnInstall)
        val chooser = activity.awaitDialog<DeviceDialog>()
        // With nothing connected, the chooser's first text is the no-device message.
        assertEquals(activity.getString(R.string.no_device_found), chooser.texts()[0])

        adb("connect", "127.0.0.6")
        // Refresh scans again and finds the device connected in the meantime.
        chooser.click(ViewIds.btnRefresh)
        val rows = chooser.dialog!!.findViewById<RecyclerView>(ViewIds.recyclerViewDevice)
        assertTrue(idleUntil { rows.adapter!!.itemCount == 1 })
        settle()
        // Disconnecting from the chooser removes the row.
        rows.clickRow(0, ViewIds.btnDisconnect)
        assertTrue(idleUntil { rows.adapter!!.itemCount == 0 })

        // Add closes the chooser and shows the add panel on the device page, pager index 2.
        chooser.click(ViewIds.btnAdd)
        assertNull(activity.dialog<DeviceDialog>())
        assertEquals(2, activity.findViewById<ViewPager>(ViewIds.viewPager).currentItem)
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.llAdd).visibility)
    }
}
