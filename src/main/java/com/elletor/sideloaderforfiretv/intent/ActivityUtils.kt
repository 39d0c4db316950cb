/*
 * Activity extensions that hide the soft keyboard, open an app's settings page, and view or share
 * an image file, plus two dialog button listeners. The image helpers first scan the file with
 * MediaScannerConnection to obtain a content uri. They start the intent only inside the
 * asynchronous scan callback, and only while the activity is not finishing.
 */
package com.elletor.sideloaderforfiretv.intent

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager

import com.elletor.sideloaderforfiretv.d.ConsentHelper

// A set of utility methods to use for interacting with the UI

/**
 * Hide keyboard.
 *
 * @receiver the activity to hide the keyboard from
 */
fun Activity.hideKeyboard() {
    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // When nothing has focus, the token passed is null.
    inputManager?.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
}

/**
 * Open the app details settings page.
 *
 * @receiver the activity to start the intent from
 * @param packageName the name of the package to display
 */
fun Activity.openAppDetails(packageName: String) {
    try {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // Falls back to the general list of applications when no activity handles the per-package
        // details page.
        startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
    }

}

/**
 * View an image.
 *
 * @receiver the activity to start the intent from
 * @param filePath the path to the file to view
 */
fun Activity.viewImage(filePath: String) {
    MediaScannerConnection.scanFile(this, arrayOf(filePath), null) { path, uri ->
        if (isFinishing) return@scanFile
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, "image/*")
        startActivity(intent)
    }
}

/**
 * Share an image.
 *
 * @receiver the activity to start the intent from
 * @param filePath the path to the file to send
 */
fun Activity.shareImage(filePath: String) {
    // Same scan-then-start flow as viewImage, but sends the uri as a stream extra for sharing.
    MediaScannerConnection.scanFile(this, arrayOf(filePath), null) { path, uri ->
        if (isFinishing) return@scanFile
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "image/*"
        startActivity(intent)
    }
}

class UpdateClickListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Every button that uses this listener opens ConsentHelper with the activity, whichever
        // button was pressed.
        ConsentHelper.open(activity)
    }
}

class SkipUpdateClickListener(private val activity: AppCompatActivity, private val finishOnSkip: Boolean) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Closes the activity only when skipping should end it; otherwise the click does nothing.
        if (finishOnSkip) {
            activity.finish()
        }
    }
}
