package com.elletor.sideloaderforfiretv.ui.adapter

// 아무 동작도 하지 않는 콜백
object DismissAction : () -> Unit {
    /**
     * Stateless callback for actions that need no response.
     */
    override fun invoke() {
        // no-op
    }
}
