/*
 * Application subclass that installs MultiDex as the base context attaches, then initialises
 * Kotpref when the process starts.
 */
package com.elletor.sideloaderforfiretv

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.chibatching.kotpref.Kotpref

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }
}
