/*
 * Lets the user browse device storage, step into directories and start installing an APK from a
 * list backed by the view model's fileList. initViews attaches apkAdapter, a lateinit field set in
 * onViewModelReady, so onViewModelReady has to run first or initViews throws. observeData redraws
 * that adapter whenever fileList changes and drives the refresh spinner from navigation events
 * tagged with this class name. Each directory load runs off the main thread through an Rx Single
 * whose start, result and finish go to MainViewModel helpers. The storage permission is checked
 * when page 1 is selected, and the permission panel follows that check and the request result.
 */
package com.elletor.sideloaderforfiretv.ui.adapter

import android.arch.lifecycle.Observer
import android.content.pm.PackageManager
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.intent.openAppDetails
import com.elletor.sideloaderforfiretv.ui.BaseFragment
import com.elletor.sideloaderforfiretv.ui.MainViewModel
import com.elletor.sideloaderforfiretv.ui.dialogs.ActionDialog
import kotlinx.android.synthetic.main.fragment_apk.*
import java.io.File

/**
 * APK browser page
 * Browses the phone's storage for APK files and installs them.
 */
class ApkBrowserFragment : BaseFragment() {

    companion object {
        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult, so results for
         * other request codes are ignored.
         */
        const val REQUEST_CODE_PERMISSION = 100
    }

    private lateinit var apkAdapter: FileAdapter

    override fun getLayoutResId(): Int = R.layout.fragment_apk

    override fun onViewModelReady() {
        val adapter = FileAdapter(viewModel.fileList)
        // The item is looked up by position in the current fileList when clicked.
        adapter.onItemClick = { position ->
            val item = viewModel.fileList.value!![position]
            if (item.isDirectory) {
                // Directory: browse into it
                loadDirectory(item.path)
            } else if (item.name.endsWith(".apk", ignoreCase = true)) {
                // APK file: open the install dialog
                val dialog = ActionDialog.newInstance(item.name, true)
                // The dialog's force flag is stored as grantPermissions, along with
                // pendingInstallType 1 and the clicked list position, before listDevices is
                // called.
                dialog.onInstallClick = { forceInstall ->
                    viewModel.pendingInstallType = 1
                    viewModel.fileIndex = position
                    viewModel.grantPermissions = forceInstall
                    viewModel.listDevices()
                }
                // The info callback is the no-op DismissAction, so the info button starts nothing
                // from here.
                dialog.onInfoClick = DismissAction
                dialog.show(supportFragmentManager, ActionDialog::class.java.name)
            }
        }
        apkAdapter = adapter
    }

    override fun initViews() {
        recyclerViewApk.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = apkAdapter
        }

        btnUp.setOnClickListener {
            // parentFile is null at the filesystem root, and an unreadable parent is turned into
            // null, so in both cases Up does nothing. For example, /storage/emulated/0/Download
            // moves to /storage/emulated/0 if that directory is readable.
            val parentPath = File(viewModel.selectedPath).parentFile?.let {
                if (it.canRead()) it.absolutePath else null
            }
            parentPath?.let { loadDirectory(it) }
        }

        swipeRefreshLayoutApk.let {
            it.setOnRefreshListener {
                // Pull-to-refresh always goes back to the external storage root instead of
                // reloading the current directory.
                loadDirectory(Environment.getExternalStorageDirectory().absolutePath)
            }
        }

        btnInfo.setOnClickListener {
            activity!!.openAppDetails(activity!!.packageName)
        }

        btnGrant.setOnClickListener {
            requestPermissions(
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_PERMISSION
            )
        }
    }

    override fun observeData() {
        viewModel.fileList.observe(this, Observer {
            // The adapter was built with the same fileList, so only a full redraw is needed here,
            // with no data passed.
            apkAdapter.notifyDataSetChanged()
        })
        viewModel.selectedPosition.observe(this, Observer {
            when (it) {
                // Page 1, this APK page, checks the storage permission when shown.
                1 -> checkStoragePermission()
            }
        })

        // Progress from ViewModel
        viewModel.navigationSubject
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .filter { it.name == this::class.java.name }
            .subscribe({
                // Only events tagged with this fragment's class name get here; VISIBLE shows the
                // spinner and any other value hides it.
                swipeRefreshLayoutApk.isRefreshing = it.index == View.VISIBLE
            }, {})
            .let { compositeDisposable.add(it) }
    }

    override fun setListeners() {
        // The first listing starts at the external storage root.
        loadDirectory(Environment.getExternalStorageDirectory().absolutePath)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a result for this request code whose first permission is storage is handled, and
        // grantResults[0] is read as the answer for permissions[0].
        if (requestCode == REQUEST_CODE_PERMISSION &&
            permissions.isNotEmpty() &&
            permissions[0] == android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once access is granted the panel hides and the listing reloads from the storage
                // root.
                llPermission.visibility = View.GONE
                val refreshPath = Environment.getExternalStorageDirectory().absolutePath
                loadDirectory(refreshPath)
            } else {
                llPermission.visibility = View.VISIBLE
            }
        }
    }

    private fun loadDirectory(path: String) {
        // Update the shown path
        val displayName = path.substring(path.lastIndexOf(File.separator) + 1)
        tvCurrentDir.text = displayName

        // FileListLoader runs on an io thread and its result reaches FileListHandler on the main
        // thread. ApkSelectHandler runs with the path when the load starts, and ApkDoneHandler
        // runs after success, error or disposal. Errors go to ErrorIgnoreHandler. The subscription
        // is kept in the view model's disposable set, not the fragment's.
        io.reactivex.Single
            .fromCallable(
                MainViewModel.FileListLoader(
                    path,
                    activity!!.packageManager
                )
            )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(MainViewModel.ApkSelectHandler(viewModel, path))
            .doFinally(MainViewModel.ApkDoneHandler(viewModel))
            .subscribe(
                MainViewModel.FileListHandler(viewModel),
                MainViewModel.ErrorIgnoreHandler
            )
            .let { viewModel.compositeDisposable.add(it) }
    }

    private fun checkStoragePermission() {
        // If the permission is granted the panel hides. If the system advises a rationale, the
        // panel is shown instead of asking again. Otherwise the system prompt opens directly.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(
                context!!,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            llPermission.visibility = View.GONE
        } else {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                llPermission.visibility = View.VISIBLE
            } else {
                requestPermissions(
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_CODE_PERMISSION
                )
            }
        }
    }
}
