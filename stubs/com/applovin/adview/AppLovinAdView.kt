/*
 * Stand-in for the AppLovin banner and interstitial views (an ad service, not rebuilt here):
 * nothing is ever shown, and a banner load ends in failedToReceiveAd with the no-fill code.
 */
package com.applovin.adview

import android.app.Activity
import android.content.Context
import android.view.View
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk

/**
 * The size is ignored and the view draws nothing, where AppLovin's banner view shows an ad of that
 * size.
 */
class AppLovinAdView(@Suppress("UNUSED_PARAMETER") size: AppLovinAdSize, private val zoneId: String, activity: Activity) : View(activity) {
    private var loadListener: AppLovinAdLoadListener? = null

    fun setAdLoadListener(listener: AppLovinAdLoadListener?) {
        loadListener = listener
    }

    fun loadNextAd() {
        AppLovinSdk.getInstance(context).adService.loadNextAdForZoneId(zoneId, loadListener ?: return)
    }
}

class AppLovinInterstitialAdDialog internal constructor() {
    private var displayListener: AppLovinAdDisplayListener? = null

    fun setAdDisplayListener(listener: AppLovinAdDisplayListener?) {
        displayListener = listener
    }

    /** No ad is ever received, so there is never one to render. */
    fun showAndRender(@Suppress("UNUSED_PARAMETER") ad: AppLovinAd?) {
    }
}

object AppLovinInterstitialAd {
    @JvmStatic
    fun create(@Suppress("UNUSED_PARAMETER") sdk: AppLovinSdk, @Suppress("UNUSED_PARAMETER") context: Context) = AppLovinInterstitialAdDialog()
}
