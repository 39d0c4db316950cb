/*
 * Checks the settings page and the menu dialogs of MainActivity: each settings item starts an
 * intent or opens a dialog, the help dialog shows styled steps, and billing reports its failure
 * and leaves the ads on. settings() opens page 3 and waits until adsRemovedLiveData has a value,
 * which marks the billing check as answered, so the switch state read afterwards is final. Started
 * activities come back from the shadow one at a time, so each click is read back before the next
 * one.
 */
package com.elletor.sideloaderforfiretv

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.SwitchCompat
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.rice.IabHelper
import com.elletor.sideloaderforfiretv.rice.Purchase
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.PurchaseDialogAction
import com.elletor.sideloaderforfiretv.ui.dialogs.HelpDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.PurchaseDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.TroubleshootDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun settings(): MainActivity {
        val activity = launch()
        activity.findViewById<ViewPager>(ViewIds.viewPager).currentItem = 3
        // Null until billing answers; only then are the switch and the offer final.
        idleUntil { activity.viewModel.adsRemovedLiveData.value != null }
        settle(200)
        return activity
    }

    private fun MainActivity.started(item: Int): Intent {
        click(item)
        // nextStartedActivity takes the intent out of the shadow's queue, so each call returns the
        // intent of its own click.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Share goes through a chooser, whose wrapped intent is kept in EXTRA_INTENT.
     */
    private fun Intent.chosen(): Intent = getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun `each settings item starts what it names`() {
        // Clears the log, so that only this test's analytics entries are checked below.
        ShadowLog.clear()
        val activity = settings()
        val store = "http://play.google.com/store/apps/details?id=com.elletor.sideloaderforfiretv"

        val tweet = activity.started(ViewIds.btnTweet)
        // The intro text and the store link are each Uri-encoded as query parameters of the tweet
        // link.
        assertEquals("https://twitter.com/intent/tweet?text=${android.net.Uri.encode(activity.getString(R.string.intro))}&url=${android.net.Uri.encode(store)}", tweet.dataString)
        // The tweet click also logs the share_tweet event under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "share_tweet(tw=k)" })
        assertEquals("https://twitter.com/exampledev", activity.started(ViewIds.btnFollow).dataString)
        assertEquals(store, activity.started(ViewIds.itemShare).chosen().getStringExtra(Intent.EXTRA_TEXT))
        val feedback = activity.started(ViewIds.itemFeedback)
        // Feedback uses SENDTO with a mailto link, so only mail apps answer it.
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertEquals("mailto:feedback@example.com", feedback.dataString)
        // Rate uses the market scheme, not the web store link that Share sends.
        assertEquals("market://details?id=com.elletor.sideloaderforfiretv", activity.started(ViewIds.itemRate).dataString)
        assertEquals(activity.getString(R.string.developer_page), activity.started(ViewIds.itemMoreApps).dataString)
        assertEquals("https://example.com/privacy", activity.started(ViewIds.itemPrivacy).dataString)

        // These two items open dialogs instead of starting activities.
        activity.click(ViewIds.itemUse)
        activity.awaitDialog<HelpDialog>().dismiss()
        activity.click(ViewIds.itemTroubleshoot)
        activity.awaitDialog<TroubleshootDialog>()
    }

    @Test
    fun `the help dialog shows its two steps formatted, and closes`() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.nav_help)
        val help = activity.awaitDialog<HelpDialog>()
        assertEquals(listOf("Step 1: on the Fire TV", "Open Settings."), help.texts().take(2))
        assertEquals("Step 2: in this app", help.texts()[5])
        val step = help.dialog!!.findViewById<TextView>(ViewIds.tvStep1_1).text as Spanned
        // Collecting the text under every StyleSpan gives only the word Settings, so that word
        // alone is styled.
        assertEquals(listOf("Settings"), step.getSpans(0, step.length, StyleSpan::class.java).map { step.substring(step.getSpanStart(it), step.getSpanEnd(it)) })
        help.click(ViewIds.btnClose)
        assertNull(activity.dialog<HelpDialog>())
    }

    @Test
    fun `billing answers unpaid, the ads stay and a purchase fails with its reason`() {
        val activity = settings()
        // False rather than null: billing has answered that nothing is paid.
        assertEquals(false, activity.viewModel.adsRemovedLiveData.value)
        val switch = activity.findViewById<SwitchCompat>(ViewIds.switchRemoveAds)
        assertFalse(switch.isChecked)
        // The switch only reflects the state; buying goes through itemRemoveAds instead.
        assertFalse(switch.isEnabled)
        assertTrue(activity.iapComponent.isPurchaseOffered)

        activity.click(ViewIds.itemRemoveAds)
        // The failure reason comes in a snackbar, and no purchase dialog opens.
        assertEquals("Error purchasing: IabResult: Billing service unavailable on device (response: 3)", snackbarText(activity))
        assertNull(activity.dialog<PurchaseDialog>())
        assertFalse(activity.iapComponent.adsRemoved)
    }

    @Test
    fun `a purchase whose payload does not match removes no ads`() {
        // The recorded purchase carries a payload that the app does not accept, so the ads stay
        // and the purchase is still offered.
        IabHelper.recordPurchase(RuntimeEnvironment.getApplication(), Purchase("purchase_remove_ads_sideloader_for_fire_tv", "YOUR_PAYLOAD_KEY"))
        val activity = settings()
        assertEquals(false, activity.viewModel.adsRemovedLiveData.value)
        assertFalse(activity.findViewById<SwitchCompat>(ViewIds.switchRemoveAds).isChecked)
        assertTrue(activity.iapComponent.isPurchaseOffered)
    }

    @Test
    fun `after a purchase the thank-you shows now, or once the activity resumes`() {
        val activity = launch()
        // On a resumed activity the thank-you dialog shows at once.
        PurchaseDialogAction(activity).invoke()
        activity.awaitDialog<PurchaseDialog>().dismiss()

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { !controller.get().viewModel.skipDeviceFilter }
        // Once paused with its state saved, the activity must not show a fragment dialog, because
        // the fragment manager refuses commits after saveInstanceState. The dialog is held back
        // and shows only after resume.
        controller.pause().saveInstanceState(Bundle())
        PurchaseDialogAction(controller.get()).invoke()
        settle(200)
        assertNull(controller.get().dialog<PurchaseDialog>())
        controller.resume()
        controller.get().awaitDialog<PurchaseDialog>()
    }
}
