/*
 * Shows a bottom sheet with a title and two text buttons, each given as a string resource id in
 * the arguments bundle that newInstance builds. onViewCreated reads the ids back, fills the three
 * text views and wires each button to dismiss the sheet and then run its callback, which the
 * caller sets after creating the fragment.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds

class EnjoyDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_enjoy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment was not built by newInstance it has no arguments, so the !! calls below
        // throw; a missing key yields 0 from getInt.
        val title: Int? = arguments?.getInt("arg_title")
        val left: Int? = arguments?.getInt("arg_left")
        val right: Int? = arguments?.getInt("arg_right")

        // Back presses and outside touches cannot close the sheet; only the two buttons do.
        isCancelable = false
        view.findViewById<TextView>(ViewIds.tvTitle).text = getString(title!!)
        view.findViewById<TextView>(ViewIds.tvLeft).text = getString(left!!)
        view.findViewById<TextView>(ViewIds.tvRight).text = getString(right!!)

        view.findViewById<TextView>(ViewIds.tvLeft).setOnClickListener {
            dismiss()
            onLeftClick()
        }
        view.findViewById<TextView>(ViewIds.tvRight).setOnClickListener {
            dismiss()
            onRightClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(title: Int, back: Boolean, left: Int = R.string.no, right: Int = R.string.ok_sure): EnjoyDialog {
            val fragment = EnjoyDialog()
            val args = Bundle()
            args.putInt("arg_title", title)
            args.putBoolean("arg_back", back)
            args.putInt("arg_left", left)
            args.putInt("arg_right", right)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both callbacks default to no-ops, so a button still dismisses the sheet if the caller sets
     * neither.
     */
    var onLeftClick: () -> Unit = {}

    var onRightClick: () -> Unit = {}
}
