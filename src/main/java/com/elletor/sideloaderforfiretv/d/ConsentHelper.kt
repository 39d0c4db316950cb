/*
 * Builds Intents that leave the app and starts them, mostly through start, which falls back to a
 * second Intent when the first has no handler. open tries the store app's market: URI and then the
 * web store page. Mail and URL Intents fall back to a system chooser over the same Intent, so
 * their extras go along.
 */
package com.elletor.sideloaderforfiretv.d

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.elletor.sideloaderforfiretv.R

/**
 * Sends the user elsewhere through an Intent: the store, e-mail, sharing or a web page. When no
 * activity takes an Intent, a wider one is started instead, as openAppDetails does.
 */
object ConsentHelper {

    private fun storePage(activity: Activity) = "http://play.google.com/store/apps/details?id=" + activity.packageName

    /**
     * Only ActivityNotFoundException is caught; if fallback has no handler either, its exception
     * reaches the caller.
     */
    private fun start(activity: Activity, intent: Intent, fallback: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(fallback)
        }
    }

    /**
     * The app's page in the store app, or in the browser.
     */
    fun open(activity: Activity) {
        start(activity, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)),
                Intent(Intent.ACTION_VIEW, Uri.parse(storePage(activity))))
    }

    fun rateApp(activity: Activity) = open(activity)

    /**
     * An empty msg leaves the mail body blank, while the subject is still the app name.
     */
    fun sendFeedback(activity: Activity) = sendReport(activity, "")

    /**
     * An e-mail to the developer with msg as its text.
     */
    fun sendReport(activity: Activity, msg: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, msg)
        // The fallback chooser wraps this same Intent, so the address, subject and text are kept.
        start(activity, intent, Intent.createChooser(intent, null))
    }

    fun shareApp(activity: Activity) {
        // Unlike the others this has no fallback: the chooser is started directly, and the shared
        // text is the web link built by storePage.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, storePage(activity))
        activity.startActivity(Intent.createChooser(intent, null))
    }

    fun moreApps(activity: Activity) = openUrl(activity, activity.getString(R.string.developer_page))

    fun openUrl(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        start(activity, intent, Intent.createChooser(intent, null))
    }
}
