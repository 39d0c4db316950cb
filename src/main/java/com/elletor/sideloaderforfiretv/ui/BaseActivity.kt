/*
 * Tracks lifecycle flags for subclasses: started follows onStart and onStop, resumed is set once
 * fragments resume and cleared when state is saved, and destroyed is set in onDestroy.
 */
package com.elletor.sideloaderforfiretv.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    var resumed = false
    private var destroyed = false
    var started = true

    override fun onResumeFragments() {
        super.onResumeFragments()
        resumed = true
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Cleared before the superclass saves state, so resumed stays false until
        // onResumeFragments runs again.
        resumed = false
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }

    override fun onDestroy() {
        destroyed = true
        super.onDestroy()
    }

    protected fun isNotDestroyed() = !destroyed
}
