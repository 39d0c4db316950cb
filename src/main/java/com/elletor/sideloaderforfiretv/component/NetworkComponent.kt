/*
 * Turns connectivity broadcasts into a stream of booleans. onCreate registers a receiver on the
 * activity, and each broadcast asks ConnectivityManager for the active network and pushes the
 * answer into a PublishSubject. onDestroy unregisters the receiver, so values arrive only between
 * those two calls.
 */
package com.elletor.sideloaderforfiretv.component

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Emits whether the phone is connected each time connectivity changes, while the activity lives.
 */
class NetworkComponent(private val activity: Activity) : BaseLifecycleObserver {

    /**
     * A PublishSubject keeps no last value, so a late subscriber waits for the next broadcast.
     */
    private val changes = PublishSubject.create<Boolean>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network gives null, which counts as false.
            changes.onNext(manager.activeNetworkInfo?.isConnected == true)
        }
    }

    override fun onCreate() {
        activity.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onDestroy() {
        activity.unregisterReceiver(receiver)
    }

    fun observe(): Observable<Boolean> = changes
}
