/*
 * Wraps a PublishSubject, so subscribers receive only the events that are emitted after they
 * subscribe.
 */
package com.elletor.sideloaderforfiretv.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxBus {

    @JvmField
    val bus: PublishSubject<Any>

    init {
        bus = PublishSubject.create()
    }

    fun toObservable(): Observable<Any> {
        return bus
    }
}
