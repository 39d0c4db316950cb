/*
 * Robolectric tests of the main screen at start. They cover the four-page pager tied to the bottom
 * navigation, the menu's dialogs, start-up state with adb present, the release note after an
 * update, and the connectivity receiver following the activity's life.
 */
package com.elletor.sideloaderforfiretv

import android.content.Intent
import android.net.ConnectivityManager
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.component.NetworkComponent
import com.elletor.sideloaderforfiretv.pref.Pref
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.dialogs.HelpDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.ReleaseNoteDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.TroubleshootDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun `the start shows four pages that follow the bottom navigation, and the menu`() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(ViewIds.viewPager)
        val navigation = activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigation).menu
        assertEquals("Sideloader for Fire TV", activity.findViewById<Toolbar>(ViewIds.toolbar).title)
        // The labels follow pager order, so the third item, navigation_fire_tv, maps to index 2
        // below.
        assertEquals(listOf("Apps", "APK", "Fire TV", "Settings"), texts(activity.findViewById(ViewIds.bottomNavigation)))

        activity.click(R.id.navigation_fire_tv)
        assertEquals(2, pager.currentItem)
        assertTrue(navigation.findItem(R.id.navigation_fire_tv).isChecked)

        // Moving the pager the other way checks the matching navigation item once settle has run
        // the page-change callback.
        pager.currentItem = 1
        settle(200)
        assertTrue(navigation.findItem(R.id.navigation_apk).isChecked)
        assertFalse(navigation.findItem(R.id.navigation_fire_tv).isChecked)

        shadowOf(activity).clickMenuItem(R.id.nav_help)
        activity.awaitDialog<HelpDialog>()
        shadowOf(activity).clickMenuItem(R.id.nav_troubleshoot)
        activity.awaitDialog<TroubleshootDialog>()
    }

    @Test
    fun `with adb found the components are set up`() {
        val activity = launch()
        idleUntil { activity.viewModel.adsRemovedLiveData.value != null }
        // billing answered unpaid, and the default remote config keeps ads off
        assertEquals(false, activity.viewModel.adsRemovedLiveData.value)
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.frAds).visibility)
        assertNull(activity.dialog<ReleaseNoteDialog>())
        // Any registered receiver whose filter has CONNECTIVITY_ACTION counts;
        // NetworkComponent.onCreate registers one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
                .any { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) })
    }

    @Test
    fun `the release note shows once after an update, not on the first open`() {
        // A first open never shows the release note.
        Pref.firstOpen = true
        assertNull(launch().dialog<ReleaseNoteDialog>())

        Pref.versionCode = 0 // an update from a version without this setting
        // The second launch finds a stored version below the current one and shows the note, whose
        // first text is the version line.
        assertEquals("Version 1.0.1", launch().awaitDialog<ReleaseNoteDialog>().texts()[0])

        // The third launch shows nothing: the note shows once per update.
        assertNull(launch().dialog<ReleaseNoteDialog>())
    }

    @Test
    fun `the network component reports connectivity changes while the activity lives`() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { controller.get().viewModel.adsRemovedLiveData.value != null }
        // networkComponent is private in MainActivity, so reflection reads it.
        val field = MainActivity::class.java.getDeclaredField("networkComponent").apply { isAccessible = true }
        // test() subscribes a TestObserver that records every value from now on.
        val changes = (field.get(controller.get()) as NetworkComponent).observe().test()

        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(200)
        // One broadcast gives one value; whether it is true or false depends on the shadowed
        // network and is not checked.
        changes.assertValueCount(1)

        // destroy unregisters the receiver, so the second broadcast adds nothing and the count
        // stays at 1.
        controller.pause().stop().destroy()
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(200)
        changes.assertValueCount(1)
        assertNotNull(changes)
    }
}
