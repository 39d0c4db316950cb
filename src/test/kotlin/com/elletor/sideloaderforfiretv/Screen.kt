/*
 * Shared Robolectric helpers for the UI tests: waiting on the main looper while shell threads
 * work, reading shown texts, finding and clicking dialogs and list rows, running the adb script,
 * and building real APKs. Every action helper ends with settle, so the work a click posts has run
 * before the next assertion. Every lookup goes through idleUntil, because results come from other
 * threads. launch() is the entry point; it returns MainActivity only after its startup check and
 * first device scan.
 */
package com.elletor.sideloaderforfiretv

import android.content.Context
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elletor.sideloaderforfiretv.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Idles the main looper until cond holds: the shell answers from its own threads. */
fun idleUntil(timeoutMillis: Long = 15000, cond: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // Advances the paused main looper by 20 ms of simulated time. The Thread.sleep below then
        // gives real time to the shell threads, and the condition is checked between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return true
        // The timeout counts real time, so the default 15 s allows at most about 375 rounds of 20
        // ms idle plus 20 ms sleep. Callers that ignore the false result simply carry on.
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

/** Lets the main looper and the shell run for a while. */
fun settle(millis: Long = 600) {
    // The condition never holds, so the loop always runs for the full time.
    idleUntil(millis) { false }
}

/** The shown texts below view, in layout order. */
fun texts(view: View?): List<String> = when {
    // A hidden view gives nothing for its whole subtree, and blank texts are dropped so that empty
    // labels don't shift list positions.
    view == null || !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The dialog fragments showing now, the pages' own too. */
fun FragmentActivity.dialogs(): List<DialogFragment> {
    // Recurses through child fragment managers, so dialogs opened by the pager's fragments are
    // found too.
    fun all(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }
    // Only dialogs showing now count, so a dismissed fragment still held by its manager is
    // skipped.
    return all(supportFragmentManager.fragments).filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }
}

inline fun <reified T : DialogFragment> FragmentActivity.dialog(): T? = dialogs().filterIsInstance<T>().firstOrNull()

inline fun <reified T : DialogFragment> FragmentActivity.awaitDialog(): T {
    idleUntil { dialog<T>() != null }
    // After the default wait, throws with the list of showing dialogs if none is of type T.
    return dialog<T>() ?: throw AssertionError("no ${T::class.java.simpleName} in ${dialogs()}")
}

fun DialogFragment.texts() = texts(dialog!!.window!!.decorView)

fun DialogFragment.click(id: Int) {
    dialog!!.findViewById<View>(id).performClick()
    settle(200)
}

fun FragmentActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    settle(200)
}

/** Taps row position of a list. */
fun RecyclerView.clickRow(position: Int, childId: Int = View.NO_ID) {
    // The row must be bound to a view holder; a position that is not laid out fails on the !!.
    val row = findViewHolderForAdapterPosition(position)!!.itemView
    (if (childId == View.NO_ID) row else row.findViewById(childId)).performClick()
    settle(200)
}

/** Pulls to refresh. */
fun SwipeRefreshLayout.pull() {
    // Reads the private mListener by reflection and calls onRefresh directly, which skips the
    // gesture and the spinner. The name ties this to the support library's field.
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

fun snackbarText(activity: FragmentActivity): String? =
        activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

/** The app's HOME folder, where the adb stand-in keeps its state. */
fun home(): File = RuntimeEnvironment.getApplication().getDir("HOME", Context.MODE_PRIVATE)

/** Runs the adb stand-in as the app's shell would, for a device-side set-up. */
fun adb(vararg args: String): String {
    // stubs/adb is resolved against the working directory, and its stderr is merged into the
    // returned text.
    val process = ProcessBuilder(listOf("stubs/adb") + args).redirectErrorStream(true)
    // HOME is the same folder that deviceFile reads, so the app and the tests see one device
    // state.
    process.environment()["HOME"] = home().absolutePath
    // readText blocks until the script closes its output.
    return process.start().inputStream.bufferedReader().readText()
}

/** The stand-in's state of device serial. */
fun deviceFile(serial: String, name: String) = File(home(), ".adb/device/$serial/$name")

/** A small real APK of package pkg, made with aapt. */
fun apk(pkg: String, label: String = pkg): File {
    // A folder per package, so builds for different packages never overwrite each other's manifest
    // or APK; -f overwrites a rebuild of the same package.
    val dir = File(RuntimeEnvironment.getApplication().cacheDir, "apk-$pkg").apply { mkdirs() }
    File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg">
              |<application android:label="$label" /></manifest>""".trimMargin())
    val out = File(dir, "$pkg.apk")
    val aapt = ProcessBuilder("aapt", "package", "-f", "-M", "$dir/AndroidManifest.xml",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.path).inheritIO().start()
    // Fails the test if aapt exits with a non-zero status.
    check(aapt.waitFor() == 0)
    return out
}

/** MainActivity's controller from the app's start, once the adb check and the first device scan are done. */
fun start(): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    // Stops waiting when skipDeviceFilter clears or any dialog shows, whichever comes first, then
    // runs 300 ms more.
    idleUntil { !activity.viewModel.skipDeviceFilter || activity.dialogs().isNotEmpty() }
    settle(300)
    return controller
}

fun launch(): MainActivity = start().get()
