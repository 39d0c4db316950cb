/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here). It serves no ads: every load
 * ends, on the main thread, in failedToReceiveAd with the no-fill code, unless a test filled it.
 */
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

interface AppLovinAd

interface AppLovinAdLoadListener {
    fun adReceived(ad: AppLovinAd)

    fun failedToReceiveAd(errorCode: Int)
}

interface AppLovinAdDisplayListener {
    fun adDisplayed(ad: AppLovinAd)

    fun adHidden(ad: AppLovinAd)
}

class AppLovinAdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AppLovinAdSize()
    }
}

class AppLovinSdkSettings {
    var isTestAdsEnabled = false
}

class AppLovinAdService {
    fun loadNextAdForZoneId(zoneId: String, listener: AppLovinAdLoadListener) {
        val ad = filled.remove(zoneId)
        AppLovinSdkUtils.runOnUiThread(Runnable {
            if (ad != null) listener.adReceived(ad) else listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL)
        })
    }

    companion object {
        private val filled = mutableMapOf<String, AppLovinAd>()

        /** For tests only: the next load of zoneId receives ad. */
        @JvmStatic
        fun fillNextLoad(zoneId: String, ad: AppLovinAd) {
            filled[zoneId] = ad
        }
    }
}

object AppLovinErrorCodes {
    const val NO_FILL = 204
}

class AppLovinSdk private constructor() {
    val settings = AppLovinSdkSettings()
    val adService = AppLovinAdService()

    companion object {
        private val instance = AppLovinSdk()

        // Does nothing here, whereas AppLovin starts its SDK with this call; loads here need no
        // start-up call.
        @JvmStatic
        fun initializeSdk(@Suppress("UNUSED_PARAMETER") context: Context) {
        }

        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): AppLovinSdk = instance
    }
}

object AppLovinSdkUtils {
    /**
     * Runs the Runnable on the main thread: later, in its queue.
     */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
