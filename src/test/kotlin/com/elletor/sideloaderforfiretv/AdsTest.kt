/*
 * Robolectric tests of ads and update prompts driven by remote config. remote writes key=value
 * lines into the file named by FirebaseRemoteConfig.FILE_NAME before launch. The tests check the
 * defaults, the banner falling back from AdMob to AppLovin, the spacing of interstitials, and the
 * update prompt with and without force.
 */
package com.elletor.sideloaderforfiretv

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdService
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.pref.Pref
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /** What the remote config server holds. */
    private fun remote(vararg values: String) {
        // One key per line. writeText replaces the file, so a second call drops earlier keys,
        // which is why the forced case repeats version_code=2.
        File(RuntimeEnvironment.getApplication().filesDir, FirebaseRemoteConfig.FILE_NAME).writeText(values.joinToString("\n"))
    }

    private fun ads(activity: MainActivity) = activity.findViewById<FrameLayout>(ViewIds.frAds)

    @Test
    fun `with the defaults no ads show and no update is asked for`() {
        Pref.suggestEnable = true
        val activity = launch()
        // Waits until the view model knows whether ads are removed; settle then lets the remaining
        // start-up work finish before the checks.
        idleUntil { activity.viewModel.adsRemovedLiveData.value != null }
        settle()
        assertEquals(View.GONE, ads(activity).visibility)
        // 300000 ms, five minutes, is the spacing in effect when remote config sets no ads_split.
        assertEquals(300000L, activity.viewModel.adsSplitMillis)
        // suggestEnable was set true before launch, so false here shows that the default config
        // turned it off.
        assertFalse(Pref.suggestEnable)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // With ads off, no interstitial is ready to show.
        assertFalse(activity.showAdIfReady())
    }

    @Test
    fun `with no AdMob fill the AppLovin banner and interstitial take over`() {
        remote("ads_enable=true", "admob_enable=true", "admob_id=app-id", "ads_b=banner-id", "ads_i=interstitial-id", "ads_split=1000", "suggest_enable=true")
        ShadowLog.clear()
        val activity = launch()
        // AdMob's banner finds no fill, and AppLovin's takes its place
        assertTrue(idleUntil { ads(activity).childCount == 1 && ads(activity).getChildAt(0) is AppLovinAdView })
        assertEquals(View.VISIBLE, ads(activity).visibility)
        // The AppLovin interstitial search failed, and its code was logged as an analytics event.
        assertTrue(idleUntil { ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "lovin_search_int(code=204)" } })
        assertEquals(1000L, activity.viewModel.adsSplitMillis)
        assertTrue(Pref.suggestEnable)
    }

    @Test
    fun `interstitials show at most once every ads_split milliseconds`() {
        remote("ads_enable=true", "ads_split=60000")
        // Queues an interstitial fill so showAdIfReady has an ad to show.
        AppLovinAdService.fillNextLoad("YOUR_APPLOVIN_INTERSTITIAL_ZONE_ID", object : AppLovinAd {})
        val activity = launch()
        assertTrue(idleUntil { ads(activity).getChildAt(0) is AppLovinAdView })
        settle()

        assertTrue(activity.showAdIfReady())
        // Refused at once: less than ads_split, 60000 ms, has passed since lastAdTime.
        assertFalse(activity.showAdIfReady())
        // Moving lastAdTime back by 60000 ms makes a full interval pass, so the next call shows an
        // ad again.
        activity.viewModel.lastAdTime -= 60000
        assertTrue(activity.showAdIfReady())
    }

    @Test
    fun `a remote version above 1 asks to update, and a forced one cannot be skipped`() {
        // version_code 2 is above 1, so the prompt appears; without force_update it can be
        // cancelled.
        remote("version_code=2")
        val activity = launch()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        var prompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.please_update), shadowOf(prompt).message)
        assertTrue(shadowOf(prompt).isCancelable)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(200)
        // The positive button opens the store's market: link for this package.
        assertEquals("market://details?id=com.elletor.sideloaderforfiretv", shadowOf(activity).nextStartedActivity.dataString)
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle(200)
        // Without force, the negative button only closes the prompt.
        assertFalse(activity.isFinishing)

        remote("version_code=2", "force_update=true")
        val forced = launch()
        // The first prompt is still the latest dialog, so this waits for a different one.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() !== prompt }
        prompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertFalse(shadowOf(prompt).isCancelable)
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle(200)
        // With force_update, the negative button finishes the activity.
        assertTrue(forced.isFinishing)
    }
}
