/*
 * Bottom sheet that only supplies dialog_purchase through getLayoutResId; everything else comes
 * from BaseBottomSheetFragment.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.ui.BaseBottomSheetFragment

class PurchaseDialog : BaseBottomSheetFragment() {

    override fun getLayoutResId(): Int = R.layout.dialog_purchase

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
