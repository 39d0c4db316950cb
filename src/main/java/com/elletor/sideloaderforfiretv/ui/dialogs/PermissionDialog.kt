/*
 * Shows a bottom sheet with rounded top corners and two buttons that dismiss it and hand control
 * back through callbacks the caller must assign. onCreateDialog makes the dialog window
 * transparent so that the rounded drawable set on the sheet's parent view in onActivityCreated
 * shows as its background.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds

/**
 * Bottom sheet that offers to grant a permission or to show more info about it
 */
class PermissionDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View {
        return inflater.inflate(R.layout.dialog_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(ViewIds.btnInfo).setOnClickListener {
            dismiss()
            onInfoClick()
        }
        // The grant button always passes false to onGrantClick; nothing in this class derives that
        // value.
        view.findViewById<TextView>(ViewIds.btnGrant).setOnClickListener {
            dismiss()
            onGrantClick(false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as? View)?.setBackgroundResource(R.drawable.bg_rect_round_top)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both callbacks are lateinit with no default, so they must be set before either button is
     * clicked, or reading them throws UninitializedPropertyAccessException.
     */
    lateinit var onGrantClick : (Boolean) -> Unit

    lateinit var onInfoClick: ()->Unit
}
