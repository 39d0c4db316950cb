/*
 * On create, shows the release-note dialog only when this is not the first open and the stored
 * version code is zero or less. It then records that the app has been opened and sets the version
 * code to 1, so the dialog appears at most once.
 */
package com.elletor.sideloaderforfiretv.component

import android.support.v4.app.FragmentManager

import com.elletor.sideloaderforfiretv.pref.Pref
import com.elletor.sideloaderforfiretv.ui.dialogs.ReleaseNoteDialog

class ReleaseNoteComponent(private val supportFragmentManager: FragmentManager) : BaseLifecycleObserver {

    override fun onCreate() {

        if (!Pref.firstOpen) {
            if (Pref.versionCode <= 0) {
                ReleaseNoteDialog().show(supportFragmentManager, ReleaseNoteDialog::class.java.name)
            }
        }

        Pref.firstOpen = false
        Pref.versionCode = 1
    }
}
