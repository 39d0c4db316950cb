/*
 * Blocks the screen while the device's adb status is checked. It closes itself when the shared
 * view model reports true and otherwise shows why the device can't be used. The dialog subscribes
 * to the activity-scoped view model's adbStatus stream in onViewCreated and disposes of it in
 * onDestroyView. Refresh restarts the check, and the other buttons finish the whole activity.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.d.ConsentHelper
import com.elletor.sideloaderforfiretv.ui.MainViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_check.*

class CheckDialog : android.support.v4.app.DialogFragment() {

    // Emissions of adbStatus pass the filter only while this is true. It is set true in
    // onViewCreated and cleared in onDestroyView.
    private var checking = false
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_check, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawableResource(R.drawable.bg_rect_round)
        }

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps no longer close the dialog, so it leaves only on a true
        // status or when the activity finishes.
        isCancelable = false
        checking = true

        // This view model is scoped to the activity, so the activity and other dialogs get the
        // same instance. The factory, given the private HOME directory path, is used only if no
        // instance exists yet.
        val viewModel = ViewModelProviders.of(activity!!,
                MainViewModel.Factory(activity!!.getDir("HOME", Context.MODE_PRIVATE).absolutePath))
                .get(MainViewModel::class.java)

        disposable = viewModel.adbStatus.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { checking }
                .subscribe({
                    if (it) dismiss()
                    else {
                        progressBar.visibility = View.GONE
                        tvStatus.setText(R.string.device_not_support)
                    }
                }, {
                    tvStatus.setText(R.string.unknown_error)

                })

        btnClose.setOnClickListener { activity!!.finish() }
        btnExit.setOnClickListener { activity!!.finish() }

        btnReport.setOnClickListener {
            ConsentHelper.sendReport(activity!!, getString(R.string.report_msg))

            activity!!.finish()
        }

        // The new result arrives through adbStatus, not from this call.
        btnRefresh.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            tvStatus.setText(R.string.check_adb_version)

            viewModel.checkAdbVersion()
        }

        // A value of -1 means no message was given, which is also the case when the arguments are
        // missing. In that case tvStatus keeps the text it already has.
        val msgId = arguments?.getInt(ARG_MSG_ID, -1) ?: -1
        if (msgId != -1) {
            tvStatus.setText(msgId)
        }
    }

    override fun onDestroyView() {
        checking = false
        // Disposing here stops callbacks that would touch the views after they are gone.
        disposable?.dispose()

        super.onDestroyView()
    }

    companion object {
        private const val ARG_MSG_ID = "arg_msg_id"

        fun newInstance(msgId: Int) = CheckDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_MSG_ID, msgId)
            }
        }
    }
}
