/*
 * Builds MainActivity through setup(), waits until dialogs() is not empty or adsRemovedLiveData
 * holds a value, then gathers texts from the toolbar, the page in front, the bottom navigation and
 * each dialog's window before rendering the decor view into a bitmap.
 */
package com.elletor.sideloaderforfiretv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: Robolectric, its host, builds App and MainActivity, with whatever adb is first
 * on PATH; start-up settles (the adb check and the device scan), then the texts on the screen are
 * printed and a picture of it is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.dialogs().isNotEmpty() || activity.viewModel.adsRemovedLiveData.value != null }
        idleUntil(1000) { false }

        // the toolbar, the page in front and the bottom navigation
        val pager = activity.findViewById<ViewPager>(ViewIds.viewPager)
        val page = (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).view
        println("== MainActivity")
        (texts(activity.findViewById(ViewIds.toolbar)) + texts(page) + texts(activity.findViewById(ViewIds.bottomNavigation))).forEach { println(it) }
        activity.dialogs().forEach { dialog ->
            println("== " + dialog.javaClass.simpleName)
            // The !! take for granted that each listed fragment already holds a shown Dialog with
            // a window; otherwise the test stops with a NullPointerException.
            texts(dialog.dialog!!.window!!.decorView).forEach { println(it) }
        }

        val root = activity.window.decorView
        // Width and height come from the laid-out decor view; if either were zero, createBitmap
        // would throw IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory and its target folder must exist, or
        // outputStream throws FileNotFoundException.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: target/start-screen.png")
    }
}
