package com.elletor.sideloaderforfiretv.ui.adapter

// A callback that does nothing
object DismissAction : () -> Unit {
    /**
     * Stateless callback for actions that need no response.
     */
    override fun invoke() {
        // no-op
    }
}
