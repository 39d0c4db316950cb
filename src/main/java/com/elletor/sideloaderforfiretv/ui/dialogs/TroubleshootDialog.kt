/*
 * Bottom sheet that shows a troubleshooting message for a device and offers reconnect and reset
 * actions supplied by the host. newInstance stores the ip and issue text. onViewCreated shows
 * either one formatted issue line or a fixed set of four lines, with the buttons disabled in the
 * second case. Each button dismisses the sheet and then calls its lambda. A transparent window
 * background lets the rounded-top drawable on the sheet's container show.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elletor.sideloaderforfiretv.R
import kotlinx.android.synthetic.main.dialog_troubleshoot.*

class TroubleshootDialog: BottomSheetDialogFragment() {

    // Must be assigned before the reset button is clicked; reading an unassigned lateinit throws
    // UninitializedPropertyAccessException.
    lateinit var onResetClick: () -> Unit

    lateinit var onReconnectClick: () -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_troubleshoot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set name
        tvName.text = arguments?.getString("arg_app_ip")

        // set issue.
        val issue = arguments?.getString("arg_issue")
        // Only the literal "issue" selects the generic text with both buttons disabled. Any other
        // value, including null, is formatted into R.string.issue with both buttons enabled.
        if (issue == "issue") {
            tvIssue.visibility = View.GONE

            tvIssue2.visibility = View.VISIBLE
            tvIssue2_1.visibility = View.VISIBLE
            tvIssue2_2.visibility = View.VISIBLE
            tvIssue2_3.visibility = View.VISIBLE


            btnReconnect.isEnabled = false
            btnReset.isEnabled = false

        } else {
            tvIssue.text = String.format(getString(R.string.issue), issue)
            tvIssue.visibility = View.VISIBLE

            tvIssue2.visibility = View.GONE
            tvIssue2_1.visibility = View.GONE
            tvIssue2_2.visibility = View.GONE
            tvIssue2_3.visibility = View.GONE

            btnReconnect.isEnabled = true
            btnReset.isEnabled = true
        }

        // Dismisses first, then hands control to the host's reconnect lambda.
        btnReconnect.setOnClickListener {
            // dismiss
            dismiss()
            onReconnectClick()
        }

        btnReset.setOnClickListener {
            //dismiss
            dismiss()
            onResetClick()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Transparent so the rounded drawable applied in onActivityCreated is not covered by the
        // window's default background.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    // Paints the sheet's parent container with the rounded-top drawable; the safe cast skips this
    // when the parent is absent or not a View.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // rounded corner
        (view?.parent as? View)?.setBackgroundResource(R.drawable.bg_rect_round_top)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The keys must match the ones read in onViewCreated: "arg_app_ip" fills tvName and
         * "arg_issue" selects the layout.
         */
        fun newInstance(ip: String, issue: String): TroubleshootDialog {
            val instance = TroubleshootDialog()
            val bundle = Bundle()
            bundle.putString("arg_app_ip", ip)
            bundle.putString("arg_issue", issue)
            instance.arguments = bundle
            return instance
        }
    }
}
