/*
 * Stand-in for Google's mobile ads SDK (an ad service, not rebuilt here). It serves no ads: every
 * load ends, on the main thread, in onAdFailedToLoad with the no-fill code.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(@Suppress("UNUSED_PARAMETER") context: Context, @Suppress("UNUSED_PARAMETER") appId: String) {
    }
}

class AdSize private constructor() {
    companion object {
        @JvmField
        val SMART_BANNER = AdSize()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdClosed() {}
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoading = false
        private set

    fun loadAd(@Suppress("UNUSED_PARAMETER") request: AdRequest) {
        isLoading = true
        Handler(Looper.getMainLooper()).post {
            isLoading = false
            adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
        }
    }

    /**
     * Empty here; Google's AdView resumes and pauses its ad refreshing with these calls.
     */
    fun resume() {}

    fun pause() {}

    fun destroy() {
        adListener = null
    }
}
