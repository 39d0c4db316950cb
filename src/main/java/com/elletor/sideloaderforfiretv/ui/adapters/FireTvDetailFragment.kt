/*
 * Shows one Fire TV device, keyed by the ip argument, as a bottom sheet that lists its installed
 * apps and runs adb commands on them. onInit binds to the activity-scoped MainViewModel and builds
 * the adapter, whose callbacks either launch an app or open AppActionDialog. That dialog's
 * handlers fill viewModel.command with an adb shell command and call send. onViewCreated wires the
 * list and buttons, observes installedApps and starts a listing, and the observer ends the loading
 * state. onInit must run before onViewCreated, since appAdapter is lateinit and reading it earlier
 * throws.
 */
package com.elletor.sideloaderforfiretv.ui.adapters

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.intent.openAppDetails
import com.elletor.sideloaderforfiretv.ui.BaseBottomSheetFragment
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.MainViewModel
import com.elletor.sideloaderforfiretv.ui.dialogs.AppActionDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.PermissionDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.ScreenshotDialog
import kotlinx.android.synthetic.main.fragment_fire_tv_detail.*

class FireTvDetailFragment : BaseBottomSheetFragment() {

    // Falls back to an empty string when no argument was given. onViewCreated treats that as an
    // error and shows a snackbar instead of loading.
    private val ip: String by lazy { arguments?.getString(ARG_IP) ?: "" }
    private lateinit var viewModel: MainViewModel
    private lateinit var appAdapter: InstalledAppAdapter
    // Skips the first update delivered after observing.
    private var ignoreNextUpdate = true

    override fun getLayoutResId() = R.layout.fragment_fire_tv_detail

    override fun onInit() {
        // Scoping to the activity lets every fragment of that activity share one MainViewModel.
        // The factory gets the absolute path of the app-private "HOME" directory, which getDir
        // creates if it is missing.
        viewModel = ViewModelProviders.of(activity!!, MainViewModel.Factory(activity!!.getDir("HOME", Context.MODE_PRIVATE).absolutePath))
                .get(MainViewModel::class.java)
        // Both callbacks index installedApps.value!! by adapter position. They assume the LiveData
        // holds a non-null list that is the same list the adapter is showing.
        appAdapter = InstalledAppAdapter(viewModel.installedApps, { position ->
            viewModel.launchApp(ip, viewModel.installedApps.value!![position].packageName)
            syncMainActivityState()
        }, { position ->
            val installedApp = viewModel.installedApps.value!![position]
            AppActionDialog().apply {
                arguments = Bundle().apply { putString("arg_app_name", installedApp.name) }
                onLaunchClick = {
                    viewModel.launchApp(ip, installedApp.packageName)
                    syncMainActivityState()
                }
                onForceStopClick = {
                    viewModel.command = String.format("adb -s %s shell am force-stop %s", ip, installedApp.packageName)
                    viewModel.send()
                    syncMainActivityState()
                }
                onClearDataClick = {
                    viewModel.command = String.format("adb -s %s shell pm clear %s", ip, installedApp.packageName)
                    viewModel.send()
                    syncMainActivityState()
                }
                // For package com.example.app with keepData true this builds "adb -s <ip> shell pm
                // uninstall -k com.example.app". The -k flag keeps the app's data and cache
                // directories.
                onUninstallClick = { keepData ->
                    viewModel.command = String.format(if (keepData) "adb -s %s shell pm uninstall -k %s" else "adb -s %s shell pm uninstall %s", ip, installedApp.packageName)
                    viewModel.send()
                    syncMainActivityState()
                }
            }.show(activity!!.supportFragmentManager, AppActionDialog::class.java.name)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!ip.isEmpty()) {
            tvDevice.text = arguments?.getString(ARG_IP)
            recyclerViewFireTvDetail.setHasFixedSize(true)
            recyclerViewFireTvDetail.layoutManager = LinearLayoutManager(context)
            recyclerViewFireTvDetail.adapter = appAdapter
            btnRefresh.setOnClickListener { startLoading() }
            btnScreenshot.setOnClickListener { ensureStoragePermission() }
            // LiveData hands a newly active observer its current value if one was already set. The
            // flag drops only that first delivery, so the progress bar stays up until a later
            // update arrives.
            viewModel.installedApps.observe(this, Observer {
                if (ignoreNextUpdate) {
                    ignoreNextUpdate = false
                    return@Observer
                }
                appAdapter.notifyDataSetChanged()
                progressBar.visibility = View.GONE
                btnRefresh.isEnabled = true
            })
            startLoading()
        } else {
            Snackbar.make(llRoot, R.string.unknown_error_, Snackbar.LENGTH_SHORT).show()
        }
    }

    // Only request code 101 is handled, and only the first permission and its result are checked.
    // A denial opens PermissionDialog, which can ask again or open the app's system settings.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            101 ->
                if (permissions.isNotEmpty()) {
                    if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            showScreenshotDialog()
                        } else {
                            showPermissionDialog()
                        }
                    }
                }
        }
    }

    // Forwards the dismissal to the host activity when it implements OnDismissListener, so the
    // host learns when the sheet closes.
    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)
        (activity as? DialogInterface.OnDismissListener)?.onDismiss(di)
    }

    // Refresh stays disabled until the observer sees the new list, so listings cannot overlap.
    private fun startLoading() {
        progressBar.visibility = View.VISIBLE
        btnRefresh.isEnabled = false
        viewModel.listPackages(ip)
    }

    private fun showPermissionDialog() {
        val fragment = PermissionDialog()
        fragment.onInfoClick = {
            fragment.activity!!.openAppDetails(fragment.activity!!.packageName)
        }
        fragment.onGrantClick = {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
        }
        fragment.show(activity!!.supportFragmentManager, PermissionDialog::class.java.name)
    }

    private fun showScreenshotDialog() {
        ScreenshotDialog.newInstance(ip).show(activity!!.supportFragmentManager, ScreenshotDialog::class.java.name)
    }

    // Checks run in order. If the permission is already granted, the screenshot dialog opens. If a
    // rationale is due, PermissionDialog explains first. Otherwise the system prompt is shown with
    // code 101, and onRequestPermissionsResult handles the answer.
    private fun ensureStoragePermission() {
        when {
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ->
                showScreenshotDialog()
            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ->
                showPermissionDialog()
            else ->
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
        }
    }

    private fun syncMainActivityState() {
        // Requires the host to be MainActivity. showEnjoyDialog is set when no ad could be shown.
        viewModel.showEnjoyDialog = !(activity as MainActivity).showAdIfReady()
    }

    companion object {
        private const val ARG_IP = "arg_ip"

        /**
         * This is the way to supply the ip. A fragment created any other way has an empty ip and
         * only shows the error snackbar.
         */
        fun newInstance(ip: String) = FireTvDetailFragment().apply {
            arguments = Bundle().apply { putString(ARG_IP, ip) }
        }
    }
}
