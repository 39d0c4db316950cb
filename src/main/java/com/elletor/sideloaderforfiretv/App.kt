package com.elletor.sideloaderforfiretv

import android.app.Application
import android.content.Context

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        com.b.a.a_2.a(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        android.support.e.a_2.a(base)
    }
}
