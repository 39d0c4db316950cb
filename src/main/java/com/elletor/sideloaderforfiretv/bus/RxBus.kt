package com.elletor.sideloaderforfiretv.bus

class RxBus {

    @JvmField
    val bus: io.reactivex.g.b_2<Any>

    init {
        bus = io.reactivex.g.b_2.b<Any>()
    }

    fun getBus(): io.reactivex.b_2<Any> {
        return bus
    }
}
