/*
 * A callable held by MainActivity that shows the dialog under its class name as tag when the
 * activity is resumed. When it is not resumed, it leaves the request on the view model instead.
 */
package com.elletor.sideloaderforfiretv.ui

import com.elletor.sideloaderforfiretv.ui.dialogs.PurchaseDialog

/**
 * Shows the purchase dialog right away when resumed. Otherwise it sets a flag that
 * onResumeFragments consumes.
 */
class PurchaseDialogAction(private val activity: MainActivity) : (() -> Unit) {

    override fun invoke() {
        if (activity.resumed) {
            val dialog = PurchaseDialog()
            dialog.show(activity.supportFragmentManager, PurchaseDialog::class.java.name)
        } else {
            activity.viewModel.showPurchaseDialog = true
        }
    }
}
