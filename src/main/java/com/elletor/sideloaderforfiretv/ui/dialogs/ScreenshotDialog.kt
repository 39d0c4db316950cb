/*
 * Captures a screenshot of the device at a given ip by sending an adb command through the
 * activity-scoped MainViewModel, then shows it, adds it to the media index and lets the user share
 * or open it. newInstance stores the ip, and onViewCreated builds the view model and wires the
 * capture button, which sets screenshotPath and command and then calls send(). The result comes
 * back as a path on the screenshot LiveData, and the observer updates the UI depending on whether
 * that file exists. The dialog cannot be cancelled between a capture click and the next result.
 * When MainActivity shows an ad first, share and open are recorded as view model flags and carried
 * out in onResume.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.intent.shareImage
import com.elletor.sideloaderforfiretv.intent.viewImage
import com.elletor.sideloaderforfiretv.ui.BaseBottomSheetFragment
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.MainViewModel
import kotlinx.android.synthetic.main.dialog_take_screenshot.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ScreenshotDialog : BaseBottomSheetFragment() {

    /**
     * Activity-scoped, so flags such as shareRequested outlive the pause caused by an ad; it is
     * assigned only when an ip argument exists.
     */
    private lateinit var viewModel: MainViewModel

    companion object Factory {
        /**
         * The ip is stored under "arg_ip", and onViewCreated dismisses the dialog when that key is
         * missing.
         */
        fun newInstance(ip: String): ScreenshotDialog {
            val dialog = ScreenshotDialog()
            val args = Bundle()
            args.putString("arg_ip", ip)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ip = arguments?.getString("arg_ip")
        if (ip == null) {
            dismiss()
            return
        }

        // init view model and observe for screen shot event.
        val ct = activity!!
        // getDir creates the private "HOME" directory if it is absent. Its path only reaches the
        // factory when the activity has no MainViewModel yet, because the provider is keyed by the
        // activity.
        val home = activity!!.getDir("HOME", Context.MODE_PRIVATE)
        viewModel = ViewModelProviders.of(
                ct,
                MainViewModel.Factory(home.absolutePath)
        )[MainViewModel::class.java]

        // screen shot locations
        val sdCardLocation = Environment.getExternalStorageDirectory().absolutePath

        // Bound to this fragment's lifecycle. An empty path means there is nothing to act on, so
        // share and open are disabled. Any other value re-enables capture and hides progress,
        // whether or not the capture succeeded.
        viewModel.screenshot.observe(
                this,
                Observer<String> {
                    it!!
                    // Restores the dismissal that the capture click turned off.
                    isCancelable = true

                    if (it.isEmpty()) {
                        // disable share button
                        btnShare.isEnabled = false
                        btnOpen.isEnabled = false
                        return@Observer
                    }

                    // un-hide thumbnail view
                    imgThumbnail.visibility = View.VISIBLE

                    // load screen shot
                    Glide.with(imgThumbnail)
                            .load(it)
                            .apply(RequestOptions.placeholderOf(R.drawable.default_bg))
                            .into(imgThumbnail)

                    // enable capture button and hide progress
                    btnTakeScreenshot.isEnabled = true
                    progressBar.visibility = View.GONE

                    // update status if new screenshot has been taken
                    val file = File(it)
                    // The only success test is whether the file exists at the returned path; a
                    // missing file shows the error status and clears hasScreenshot.
                    if (!file.exists()) {
                        // error taking screen shot
                        tvStatus.setText(R.string.take_screen_shot_error)
                        tvStatus.visibility = View.VISIBLE
                        viewModel.hasScreenshot = false
                    } else {
                        // screen shot saved!
                        tvStatus.visibility = View.GONE

                        // enable share button
                        btnShare.isEnabled = true
                        btnOpen.isEnabled = true

                        // update msg
                        tvSave.text = String.format(
                                getString(R.string.save_to, it)
                        )
                        tvSave.visibility = View.VISIBLE

                        // scan media file
                        scanMediaFile(it)

                        // yeah there is a screenshot that can be shared.
                        viewModel.hasScreenshot = true
                    }
                }
        )

        // set on click listener for capture screen shot button
        btnTakeScreenshot.setOnClickListener {
            // disable button
            isCancelable = false
            // Disables every action until the observer receives the next value.
            btnTakeScreenshot.isEnabled = false
            btnShare.isEnabled = false
            btnOpen.isEnabled = false

            // show progress
            progressBar.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the thumbnail's space, so the layout does not jump
            // while progress shows.
            imgThumbnail.visibility = View.INVISIBLE

            // hide status
            tvStatus.visibility = View.GONE
            tvSave.visibility = View.INVISIBLE

            // generate screen shot path
            val fileName =
                    "screen-shot-" + SimpleDateFormat(
                            "yyyyMMdd-HH-mm-SS",
                            Locale.getDefault()
                    ).format(Date()) + ".png"

            // Device-side path where screencap writes. The pulled copy goes to screenshotPath, for
            // example <external storage>/Screenshots/screen-shot-<timestamp>.png.
            val sdCardFilePath = "/sdcard/$fileName"
            viewModel.screenshotPath = "$sdCardLocation/Screenshots/$fileName"

            // start screen shot
            viewModel.command = String.format(
                    "adb -s %s shell screencap %s ; adb -s %s pull %s %s",
                    ip,
                    sdCardFilePath,
                    ip,
                    sdCardFilePath,
                    viewModel.screenshotPath
            )
            // The result of send() arrives later through the screenshot observer above.
            viewModel.send()
        }

        btnShare.setOnClickListener {
            // When showAdIfReady returns true, the share is deferred: the flag is set and onResume
            // shares once the dialog is back in front.
            if ((activity as MainActivity).showAdIfReady()) {
                viewModel.shareRequested = true
                return@setOnClickListener
            }
            // share
            activity!!.shareImage(viewModel.screenshot.value!!)
        }

        // Same deferral as share, but onResume calls viewImage.
        btnOpen.setOnClickListener {
            if ((activity as MainActivity).showAdIfReady()) {
                viewModel.openRequested = true
                return@setOnClickListener
            }
            // open
            activity!!.viewImage(viewModel.screenshot.value!!)
        }
    }

    override fun onResume() {
        super.onResume()

        // onResume can run without an assigned viewModel when onViewCreated dismissed the dialog
        // for a missing ip.
        if (!this::viewModel.isInitialized) {
            return
        }

        // pending share request
        if (viewModel.shareRequested) {
            // The flag is cleared before acting so a later resume does not repeat it. A pending
            // share wins over a pending open, and only one is handled per resume.
            viewModel.shareRequested = false
            activity!!.shareImage(viewModel.screenshot.value!!)
            return
        }

        // pending open request
        if (viewModel.openRequested) {
            viewModel.openRequested = false
            activity!!.viewImage(viewModel.screenshot.value!!)
            return
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_take_screenshot

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Registers the saved file with the media scanner so other apps can find it, passing no mime
     * types and no completion callback.
     */
    private fun scanMediaFile(path: String) {
        MediaScannerConnection.scanFile(
                activity,
                arrayOf(path),
                null,
                null
        )
    }
}
