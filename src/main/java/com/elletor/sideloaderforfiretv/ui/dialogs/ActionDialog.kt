/*
 * Shows a bottom sheet of actions for one app or package file, named from its arguments, and
 * reports the chosen action back through the two callback properties. newInstance packs the name
 * and the package-file flag into the fragment arguments, and onViewCreated reads them. Every
 * button first dismisses the sheet and then invokes its callback, so the caller must assign both
 * callbacks before any button is tapped.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elletor.sideloaderforfiretv.R
import kotlinx.android.synthetic.main.dialog_action.*

class ActionDialog : BottomSheetDialogFragment() {

    // Install invokes this with false and Force Install with true. The property is lateinit, so a
    // tap before it is assigned throws.
    lateinit var onInstallClick: (forceInstall: Boolean) -> Unit
    lateinit var onInfoClick: () -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_action, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Clears the window background so that only the rounded background set on the sheet's
        // parent in onActivityCreated is seen.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvName.text = arguments?.getString(ARG_APP_NAME)

        // Info is hidden for package files, and a missing argument counts as false.
        if (arguments?.getBoolean(ARG_IS_APK) == true) {
            btnInfo.visibility = View.GONE
        }

        // Button - Info
        btnInfo.setOnClickListener {
            dismiss()

            onInfoClick.invoke()
        }

        // Button - Install
        btnInstall.setOnClickListener {
            dismiss()

            onInstallClick.invoke(false)
        }

        // Button - Force Install
        btnInstallForce.setOnClickListener {
            dismiss()

            onInstallClick.invoke(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (view?.parent as? View)?.setBackgroundResource(R.drawable.bg_rect_round_top)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_APP_NAME = "arg_app_name"
        private const val ARG_IS_APK = "arg_is_apk"

        fun newInstance(appName: String, isApk: Boolean) = ActionDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_APP_NAME, appName)
                putBoolean(ARG_IS_APK, isApk)
            }
        }
    }
}
