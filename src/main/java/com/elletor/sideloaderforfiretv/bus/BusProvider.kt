/*
 * Holds a single process-wide RxBus that every caller of getBus shares.
 */
package com.elletor.sideloaderforfiretv.bus

object BusProvider {

    private val bus: RxBus = RxBus()

    @JvmStatic
    fun getBus(): RxBus = bus
}
