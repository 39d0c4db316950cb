/*
 * Robolectric tests of the start-up check dialog when adb cannot run. They cover its status text,
 * refresh, report and close buttons, and that it drops its view-model subscription when the
 * activity is recreated.
 */
package com.elletor.sideloaderforfiretv

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.ui.dialogs.CheckDialog
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/** Runs with no adb on the app shell's PATH (the pom's adb-missing execution). */
@RunWith(RobolectricTestRunner::class)
class AdbMissingTest {

    @Test
    fun `without adb the check dialog says not supported, checks again, and closes or reports`() {
        val activity = launch()
        val check = activity.awaitDialog<CheckDialog>()
        val status = check.dialog!!.findViewById<TextView>(ViewIds.tvStatus)
        idleUntil { status.text == activity.getString(R.string.device_not_support) }
        assertEquals(activity.getString(R.string.device_not_support), status.text)

        check.dialog!!.findViewById<View>(ViewIds.btnRefresh).performClick()
        // Checked before any idling: the click sets the in-progress status right away, and the
        // unsupported result comes back later.
        assertEquals(activity.getString(R.string.check_adb_version), status.text)
        assertTrue(idleUntil { status.text == activity.getString(R.string.device_not_support) })

        // Report starts an e-mail Intent carrying the report text and finishes the activity.
        check.click(ViewIds.btnReport)
        val report = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, report.action)
        assertEquals(activity.getString(R.string.report_msg), report.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `a check dialog whose view is gone, as on rotation, stops listening`() {
        val app = start()
        val status = app.get().viewModel.adbStatus
        app.get().awaitDialog<CheckDialog>()
        // Subscriber count before recreation. An equal count afterwards means the old dialog let
        // go when the new one subscribed.
        val listening = observers(status)
        app.recreate()
        app.get().awaitDialog<CheckDialog>()
        assertEquals(listening, observers(status))
    }

    /**
     * Reads PublishSubject's private subscribers field by reflection. It is an AtomicReference to
     * an array, and the array's length is the subscriber count.
     */
    private fun observers(subject: PublishSubject<*>) = java.lang.reflect.Array.getLength(
            (PublishSubject::class.java.getDeclaredField("subscribers").apply { isAccessible = true }.get(subject) as AtomicReference<*>).get())

    @Test
    fun `close and exit finish the app`() {
        // Each button gets a fresh activity, since the first click finishes it.
        for (button in listOf(ViewIds.btnClose, ViewIds.btnExit)) {
            val activity = launch()
            activity.awaitDialog<CheckDialog>().click(button)
            assertTrue(activity.isFinishing)
        }
    }
}
