/*
 * Logs one-parameter Firebase Analytics events. Each call puts a single key/value pair in a new
 * Bundle and logs it under the given event name, using the instance obtained from the passed
 * Context.
 */
package com.elletor.sideloaderforfiretv.d

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {
    fun logStringEvent(context: Context, eventId: String, key: String, value: String) {
        val params = Bundle()

        params.putString(key, value)

        FirebaseAnalytics.getInstance(context).logEvent(eventId, params)
    }

    fun logIntEvent(context: Context, eventName: String, key: String, value: Int) {
        val params = Bundle()

        params.putInt(key, value)

        FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
    }

    /**
     * The enjoy, rating and feedback helpers differ only in event name. All of them store the
     * value under the key "answer".
     */
    fun logEnjoyAnswer(context: Context, value: String) {
        logStringEvent(context, "enjoy", "answer", value)
    }

    fun logRatingAnswer(context: Context, value: String) {
        logStringEvent(context, "rating", "answer", value)
    }

    fun logFeedbackAnswer(context: Context, value: String) {
        logStringEvent(context, "feedback", "answer", value)
    }
}
