/*
 * Shows the release-note bottom sheet from dialog_release_note and fills its version text by
 * formatting the about_version string with a fixed version literal.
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

class ReleaseNoteDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_release_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The displayed version comes only from this literal, since no package info is read, so
        // changing it means editing it here.
        view.findViewById<TextView>(ViewIds.tvVersion).text = getString(R.string.about_version, "1.0.1")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
