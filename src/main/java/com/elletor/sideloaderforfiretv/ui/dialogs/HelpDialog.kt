/*
 * Fills a bottom-sheet help screen with two groups of four steps, each rendered from an HTML
 * string resource, and wires a close button. The layout comes from the getLayoutResId override of
 * BaseBottomSheetFragment. The text is set in onViewCreated once the view exists. The
 * Html.fromHtml overload is chosen by the platform version, and both branches must stay in step:
 * same eight views, same eight strings.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.ui.BaseBottomSheetFragment
import com.elletor.sideloaderforfiretv.ui.requireView

class HelpDialog : BaseBottomSheetFragment() {

    /**
     * Supplies the help layout that the views looked up below belong to.
     */
    override fun getLayoutResId() = R.layout.dialog_help

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // API 24 (N) and later get the two-argument fromHtml with FROM_HTML_MODE_LEGACY. Older
        // platforms only have the one-argument form, which is deprecated from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Each view takes its matching string: for example, tvStep1_1 gets
            // help_step_1_content_1 and tvStep2_4 gets help_step_2_content_4.
            requireView().findViewById<TextView>(ViewIds.tvStep1_1).text = Html.fromHtml(getString(R.string.help_step_1_content_1), Html.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<TextView>(ViewIds.tvStep1_2).text = Html.fromHtml(getString(R.string.help_step_1_content_2), Html.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<TextView>(ViewIds.tvStep1_3).text = Html.fromHtml(getString(R.string.help_step_1_content_3), Html.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<TextView>(ViewIds.tvStep1_4).text = Html.fromHtml(getString(R.string.help_step_1_content_4), Html.FROM_HTML_MODE_LEGACY)

            requireView().findViewById<TextView>(ViewIds.tvStep2_1).text = Html.fromHtml(getString(R.string.help_step_2_content_1), Html.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<TextView>(ViewIds.tvStep2_2).text = Html.fromHtml(getString(R.string.help_step_2_content_2), Html.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<TextView>(ViewIds.tvStep2_3).text = Html.fromHtml(getString(R.string.help_step_2_content_3), Html.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<TextView>(ViewIds.tvStep2_4).text = Html.fromHtml(getString(R.string.help_step_2_content_4), Html.FROM_HTML_MODE_LEGACY)

        } else {
            // The pre-N branch fills the same eight views as above, so adding a step means adding
            // it in both branches.
            requireView().findViewById<TextView>(ViewIds.tvStep1_1).text = Html.fromHtml(getString(R.string.help_step_1_content_1))
            requireView().findViewById<TextView>(ViewIds.tvStep1_2).text = Html.fromHtml(getString(R.string.help_step_1_content_2))
            requireView().findViewById<TextView>(ViewIds.tvStep1_3).text = Html.fromHtml(getString(R.string.help_step_1_content_3))
            requireView().findViewById<TextView>(ViewIds.tvStep1_4).text = Html.fromHtml(getString(R.string.help_step_1_content_4))

            requireView().findViewById<TextView>(ViewIds.tvStep2_1).text = Html.fromHtml(getString(R.string.help_step_2_content_1))
            requireView().findViewById<TextView>(ViewIds.tvStep2_2).text = Html.fromHtml(getString(R.string.help_step_2_content_2))
            requireView().findViewById<TextView>(ViewIds.tvStep2_3).text = Html.fromHtml(getString(R.string.help_step_2_content_3))
            requireView().findViewById<TextView>(ViewIds.tvStep2_4).text = Html.fromHtml(getString(R.string.help_step_2_content_4))
        }

        // Close only dismisses the sheet and reports nothing back to the caller.
        requireView().findViewById<ImageButton>(ViewIds.btnClose).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
