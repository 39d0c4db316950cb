/*
 * Listens for install progress from the activity-scoped MainViewModel's installResultSubject.
 * Items with checked true update the status text. An item with checked false shows the final icon,
 * text and buttons. The installing flag and disposable are shared between onViewCreated, which
 * sets and stores them, and onDestroyView, which clears and disposes them. The three callbacks are
 * lateinit, so the caller must assign them before the buttons become reachable.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.elletor.sideloaderforfiretv.ui.requireView
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.ui.MainViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Modal dialog that follows one install through MainViewModel.installResultSubject and then offers
 * launch, manage or dismiss.
 */
class InstallDialog : DialogFragment() {

    /**
     * Called after dismissal when Launch is pressed; Launch is shown only after a successful
     * result.
     */
    lateinit var onLaunchClick: () -> Unit
    lateinit var onManageClick: () -> Unit
    lateinit var onDismissClick: (isSucceeded: Boolean) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_install, container, false)
    /**
     * Set true in onViewCreated and false in onDestroyView; both the takeUntil test and the error
     * handler read it.
     */
    private var installing: Boolean = false
    /**
     * Holds the installResultSubject subscription so that onDestroyView can dispose it.
     */
    private var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps do not close the dialog, so it closes only through its
        // buttons, and these appear only after a result or an error.
        isCancelable = false

        installing = true

        // ViewModelProviders.of(activity) returns the activity's existing MainViewModel if there
        // is one, so the dialog sees the same subject the activity uses. The factory, built from
        // the private "HOME" directory path, is used only when no instance exists yet. takeUntil
        // tests installing after each item is delivered and completes the stream once the flag
        // reads false.
        disposable = ViewModelProviders.of(activity!!, MainViewModel.Factory(activity!!.getDir("HOME", Context.MODE_PRIVATE).absolutePath)).get(MainViewModel::class.java)
            .installResultSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // Stop listening once the dialog's view is destroyed
            .takeUntil { !installing }
            .subscribe({ progress ->

                if (progress.checked) {
                    // checked true marks an in-progress item: the install_progress format is
                    // filled with appName and then ip, and the spinner stays visible.
                    requireView().findViewById<TextView>(ViewIds.tvStatus).text = String.format(getString(R.string.install_progress), progress.appName, progress.ip)

                } else {

                    //Loading progress
                    requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

                    //Result
                    requireView().findViewById<ImageView>(ViewIds.imgResult).visibility = View.VISIBLE
                    // enabled picks the icon: true loads the done icon and false loads the error
                    // icon.
                    Glide.with(requireView().findViewById<ImageView>(ViewIds.imgResult)).load(if (progress.enabled) R.drawable.ic_done_black_24dp else R.drawable.ic_error_outline_black_24dp).into(requireView().findViewById<ImageView>(ViewIds.imgResult))

                    //Status
                    requireView().findViewById<TextView>(ViewIds.tvStatus).text = progress.result

                    //Dismiss button
                    requireView().findViewById<TextView>(ViewIds.btnDismiss).visibility = View.VISIBLE

                    //Launch button
                    if (progress.enabled) {
                        // Launch and Manage appear only when enabled is true. The Dismiss handler
                        // later reads Launch's visibility as the success flag.
                        requireView().findViewById<TextView>(ViewIds.btnLaunch).visibility = View.VISIBLE

                        //Manage button
                        requireView().findViewById<TextView>(ViewIds.btnManage).visibility = View.VISIBLE
                    }
                }
            }, {
                // Once installing is false the view is being torn down, so the error handler
                // touches the UI only while the flag is still true.
                if (installing) {
                    //Loading progress
                    requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

                    //Status
                    requireView().findViewById<TextView>(ViewIds.tvStatus).setText(R.string.unknown_error_)

                    //Dismiss button
                    requireView().findViewById<TextView>(ViewIds.btnDismiss).visibility = View.VISIBLE

                    //Error image
                    requireView().findViewById<ImageView>(ViewIds.imgResult).visibility = View.VISIBLE
                    Glide.with(requireView().findViewById<ImageView>(ViewIds.imgResult)).load(R.drawable.ic_error_outline_black_24dp).into(requireView().findViewById<ImageView>(ViewIds.imgResult))
                }
            })

        //Launch button
        requireView().findViewById<TextView>(ViewIds.btnLaunch).setOnClickListener {
            dismiss()

            onLaunchClick()
        }

        //Manage button
        requireView().findViewById<TextView>(ViewIds.btnManage).setOnClickListener {
            dismiss()

            onManageClick()
        }

        //Dismiss button
        requireView().findViewById<TextView>(ViewIds.btnDismiss).setOnClickListener {
            dismiss()

            // isSucceeded is true only if Launch is visible. For example, a result with enabled
            // false, or a stream error, leaves Launch hidden and passes false.
            onDismissClick(requireView().findViewById<TextView>(ViewIds.btnLaunch).visibility == View.VISIBLE)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            // requestFeature must run before the dialog's content is set, which is why the title
            // bar is removed here, along with setting the rounded background.
            it.setBackgroundDrawableResource(R.drawable.bg_rect_round)
        }

        return dialog
    }

    override fun onDestroyView() {
        // The flag is cleared before disposing, so any handler that still runs sees installing
        // false and leaves the view alone.
        installing = false
        disposable?.dispose()

        super.onDestroyView()
    }
}
