/*
 * Shows a bottom sheet of actions for one app, titled from the "arg_app_name" argument. Each
 * button first dismisses the sheet and then calls the matching callback property. The caller must
 * assign all four lateinit callbacks before any button is pressed. The window gets a transparent
 * background so that the rounded drawable set on the sheet's parent in onActivityCreated can show
 * its corners.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elletor.sideloaderforfiretv.ui.requireView
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds

class AppActionDialog : BottomSheetDialogFragment() {

    lateinit var onLaunchClick: () -> Unit
    lateinit var onForceStopClick: () -> Unit
    lateinit var onClearDataClick: () -> Unit
    /**
     * The flag says whether to keep the app's data: the plain uninstall button passes false and
     * the keep-data button passes true.
     */
    lateinit var onUninstallClick: (keepData: Boolean) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fire_action, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there are no arguments, or the key is missing, the title is set to null and shows
        // empty.
        requireView().findViewById<TextView>(ViewIds.tvName).text = arguments?.getString("arg_app_name")

        requireView().findViewById<TextView>(ViewIds.btnLaunch).setOnClickListener {
            // The sheet is dismissed before the callback runs, so the callback starts while the
            // sheet is already closing.
            dismiss()

            onLaunchClick()
        }

        requireView().findViewById<TextView>(ViewIds.btnClear).setOnClickListener {
            dismiss()

            onClearDataClick()
        }

        requireView().findViewById<TextView>(ViewIds.btnStop).setOnClickListener {
            dismiss()

            onForceStopClick()
        }

        requireView().findViewById<TextView>(ViewIds.btnUninstall).setOnClickListener {
            dismiss()

            onUninstallClick(false)
        }

        requireView().findViewById<TextView>(ViewIds.btnUninstallKeepData).setOnClickListener {
            dismiss()

            onUninstallClick(true)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background lets the rounded parent background show through.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Round the top corners of the bottom sheet container
        (view?.parent as? View)?.setBackgroundResource(R.drawable.bg_rect_round_top)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
