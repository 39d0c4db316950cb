/*
 * Runs adb commands through one lazily created shell terminal session and turns each command's
 * text output into LiveData and Rx subjects for the screens to observe. Each command method stores
 * its text in command and calls send. The session callback then picks a parsing branch by finding
 * that command's own text among the output lines, and some branches send the next command.
 * Starting the session therefore leads to a version check, then a device listing, then any pending
 * install. Nested Callables and Rx handlers load the phone's apps or an APK folder off the main
 * thread and announce on navigationSubject when loading starts and ends.
 */
package com.elletor.sideloaderforfiretv.ui

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.View
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.d.FileSizeFormatter
import com.elletor.sideloaderforfiretv.logic.MyShellTermSession
import com.elletor.sideloaderforfiretv.model.AppInfo
import com.elletor.sideloaderforfiretv.model.Device
import com.elletor.sideloaderforfiretv.model.FileItem
import com.elletor.sideloaderforfiretv.model.IndexedName
import com.elletor.sideloaderforfiretv.model.ResultMessage
import com.elletor.sideloaderforfiretv.model.ScanResult
import com.elletor.sideloaderforfiretv.ui.adapter.ApkBrowserFragment
import com.elletor.sideloaderforfiretv.ui.apps.AppListFragment
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.Callable

/**
 * The two constructor values go straight to the shell session and are not kept anywhere else.
 */
class MainViewModel(
        initialCommand: String,
        homePath: String)
    : ViewModel() {


    /**
     * Created on first access (send, scanDevices or onCleared). The callback below is the only
     * place where command output changes this model's state.
     */
    private val shellTermSession: MyShellTermSession by lazy {
        // The output is cut into trimmed, non-blank lines, and the branches below are tried in
        // order, so a later branch runs only when no earlier command text matched.
        MyShellTermSession(initialCommand, homePath,{ output, status ->
            val commandMessages = output.split("\n").filter { it.isNotBlank() }.map { it.trim() }
            fun hasCommand(command: String): Boolean =
                    commandMessages.any { it.contains(command) }

            // Both the command text and the version banner must be present before adbStatus is set
            // true.
            fun isVersionMessage(): Boolean =
                    hasCommand("adb version")
                            && hasCommand("Android Debug Bridge version")

            fun isNotFoundMessage(): Boolean =
                    hasCommand("adb version")
                            && hasCommand("adb: not found")

            // Matches any line containing "no device", whatever produced it; it is only consulted
            // in the device listing branch.
            fun hasNoDevice(): Boolean =
                    hasCommand("no device")

            // The value of a "key:value" column of `adb devices -l`, or "".
            fun field(data: List<String>, key: String): String =
                    data.firstOrNull { it.startsWith(key) }?.removePrefix(key) ?: ""

            // A true status starts the chain: the version check sent here returns through the
            // isVersionMessage branch, which then lists devices.
            if (status){
                this.checkAdbVersion()
            } else if (isVersionMessage()) {
                adbStatus.onNext(true)
                listDevices()
            } else if (isNotFoundMessage()) {
                adbStatus.onNext(false)
            } else if (hasCommand("adb devices -l")) {
                fun noDeviceFound() {
                    devices.setValue(arrayListOf())
                    messageSubject.onNext(R.string.no_device_found)
                }

                if (hasNoDevice()){
                    noDeviceFound()
                }else if (!hasCommand("List of devices attached")){
                    noDeviceFound()
                }else{
                    // only the lines after the header describe devices
                    val result = commandMessages.subList(commandMessages.indexOfFirst { it.contains("List of devices attached") } + 1, commandMessages.size)
                    // Only lines containing "device" or "offline" are kept, and runs of whitespace
                    // are collapsed to single spaces so splitting on one space yields the columns.
                    val split = result.filter { it.contains("device")  || it.contains("offline")}
                    val deviceList = arrayListOf<Device>()
                    split.forEach {
                        val v = it.replace("\\s+".toRegex(), " ")
                        val data = v.split(" ")
                        if (data.size>=2){
                            deviceList.add(Device(data[0], data[1], field(data, "device:"), field(data, "model:")))
                        }
                    }
                    if (deviceList.isEmpty()){
                        noDeviceFound()
                    }else{
                        devices.value=deviceList
                        // With several devices the user must pick one. With one device, the
                        // pending install resumes only if that device's ip already equals
                        // selectedDeviceId; otherwise choose_device is sent, and with nothing
                        // pending nothing more happens.
                        if (devices.value!!.size>1){
                            messageSubject.onNext(R.string.choose_device)
                        }else{
                            if (deviceList[0].ip != selectedDeviceId){
                                messageSubject.onNext(R.string.choose_device)
                            }else if(pendingInstallType != -1){
                                install()
                            }
                        }
                    }
                }

            } else if (hasCommand("adb connect")) {

                // "already connected to" also contains "connected to", so this check must come
                // first; it reports the second output line, while a plain success re-lists devices
                // instead.
                if (hasCommand("already connected")) {
                    resultSubject.onNext(ResultMessage(commandMessages[1]))
                } else if (hasCommand("connected to")) {
                    listDevices()
                } else if (commandMessages.size == 3) {
                    resultSubject.onNext(ResultMessage(commandMessages[1], true))
                } else {
                    resultSubject.onNext(ResultMessage("unable to connect to this IP address.", true))
                }

            } else if (hasCommand("adb disconnect")) {

                // The line count decides: two lines re-list at once, and three lines report the
                // middle line first; every case ends by listing devices again.
                if (commandMessages.size == 2) {
                    listDevices()
                } else if (commandMessages.size == 3) {
                    resultSubject.onNext(ResultMessage(commandMessages[1]))
                    listDevices()
                } else {
                    val deviceId = commandMessages[0].replace("adb disconnect", "").trim()
                    resultSubject.onNext(ResultMessage("No such device $deviceId"))
                    listDevices()
                }

            } else if (hasCommand("install -r")) {

                // Also matches the install -rg form, since "install -rg" contains "install -r".
                // Success means any line contains "Success", and with exactly four lines the third
                // line is shown as the message whether or not the install succeeded.
                fun contains(message: String) = commandMessages.any { it.contains(message) }
                val success = contains("Success")
                val message = when {
                    commandMessages.size == 4 -> commandMessages[2]
                    success -> "Install success"
                    else -> "Install fail"
                }
                // The finished result follows the pending ScanResult that install already emitted
                // on the same subject.
                installResultSubject.onNext(ScanResult(checked = false, result = message, enabled = success))

            } else if (hasCommand("shell pm list packages")) {

                // Lines are trimmed, so a line counts when "package:" is at its very start;
                // removing the prefix leaves the package name.
                val packages = commandMessages.filter { it.startsWith("package:") }
                        .map { it.replace("package:", "").trim() }
                // This intersects with appInfoList, so installedApps stays empty until the app
                // list has been loaded.
                installedApps.value = appInfoList.value!!.filter { packages.contains(it.packageName) }

            } else if (hasCommand("adb kill-server")) {
                // Killing the server is followed by a fresh device listing, which refreshes
                // devices.
                listDevices()
            } else if (hasCommand("pull")) {
                // Output containing "pull" that matched no earlier branch publishes whatever
                // screenshotPath holds at that moment.
                screenshot.value = screenshotPath
            }

        })
    }

        /**
         * Gathers the loadApps subscriptions so onCleared can cancel them together.
         */
        val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

        internal val connectCommandSubject = PublishSubject.create<Int>()

        internal val adbStatus = PublishSubject.create<Boolean>()

        /**
         * A BehaviorSubject replays its latest value, so an observer that subscribes late still
         * sees the pending install or its last result.
         */
        internal val installResultSubject = BehaviorSubject.create<ScanResult>()

        /**
         * Like the other PublishSubjects here, it emits only to observers already subscribed; its
         * values are string resource ids.
         */
        internal val messageSubject = PublishSubject.create<Int>()

        internal val resultSubject = PublishSubject.create<ResultMessage>()

        internal val navigationSubject = PublishSubject.create<IndexedName>()

        /**
         * Each list starts non-null and empty, which the !! reads in this class rely on.
         */
        internal val devices = MutableLiveData<List<Device>>().apply { value = arrayListOf() }
        internal val appInfoList = MutableLiveData<List<AppInfo>>().apply { value = arrayListOf() }
        internal val fileList = MutableLiveData<List<FileItem>>().apply { value = arrayListOf() }
        internal val installedApps = MutableLiveData<List<AppInfo>>().apply { value = listOf() }
        internal val selectedPosition = MutableLiveData<Int>().apply { value = 0 }
    internal var selectedPath = ""
        internal val screenshot = MutableLiveData<String>().apply { value = "" }

        internal val isLoading = MutableLiveData<Boolean>().apply { value = false }
        internal val adsRemovedLiveData = MutableLiveData<Boolean>()

        internal var skipDeviceFilter = true
    var screenshotPath = ""
    internal var selectedDeviceId = ""
    var command = ""
    /**
     * install treats exactly 1 as a file and any other value as an app, using fileIndex or
     * appIndex as the index into fileList or appInfoList.
     */
    var pendingInstallType = -1 //0 for app, 1 for file
    var appIndex = -1
    var fileIndex = -1
        /**
         * 5 * 60000 ms is 300000 ms, five minutes.
         */
        internal var adsSplitMillis: Long = 5*60000
        internal var lastAdTime: Long = 0
        internal var adsEnabled = false
    var showPurchaseDialog = false
    var showDetailDialog = false
    var showEnjoyDialog = false
    var grantPermissions = false
        internal var shareRequested = false
        internal var openRequested = false
    var hasScreenshot = false
    /**
     * Set by scanDevices so that later calls list devices instead of starting the session again.
     */
    private var sessionStarted = false


    /**
     * Writes the stored command followed by a space and a carriage return, e.g. "adb version \r";
     * the reply reaches the session callback.
     */
    fun send() {
        shellTermSession.write("$command \r")
    }

    fun checkAdbVersion() {
        command = "adb version"
        send()
    }

    fun connectDevice(location: Int) {
        // location must be a valid index into the current devices list.
        connect(devices.value!![location].ip)
    }

    /**
     * Wraps the value in single quotes and turns each inner quote into '\'' so the shell reads one
     * literal word: ab'c becomes 'ab'\''c'.
     */
    private fun shellQuote(value: String): String =
            "'" + value.replace("'", "'\\''") + "'"

    /**
     * The reply is handled by the adb connect branch, which re-lists devices on success.
     */
    fun connect(ip: String) {
        command = String.format("adb connect %s", shellQuote(ip))
        send()
    }

    /**
     * Goes on with the pending install, on the device just chosen as selectedDeviceId.
     */
    fun connect() {
        if (pendingInstallType != -1) install()
    }

    /**
     * The first call starts the shell session: its prompt runs the adb check, which lists the
     * devices. Later calls (a recreated activity) list the devices again.
     */
    fun scanDevices(): Completable = Completable.fromAction {
        // fromAction runs this on each subscription, on the subscriber's thread. The flag is set
        // after starting, so a second subscription only re-lists devices.
        if (sessionStarted) listDevices() else shellTermSession.start()
        sessionStarted = true
    }

    /**
     * Lists the phone's apps into appInfoList, the way ApkBrowserFragment lists a folder.
     */
    fun loadApps(packageManager: PackageManager) {
        // Loads on the io scheduler and delivers on the main thread. doOnSubscribe announces
        // VISIBLE for AppListFragment and doFinally announces GONE after success, failure or
        // disposal. IgnoreHandler drops errors, leaving appInfoList unchanged, and the
        // subscription joins compositeDisposable so onCleared cancels it.
        Single.fromCallable(InstalledAppsLoader(packageManager))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AppFragmentHandler(this))
                .doFinally(AppDoneHandler(this))
                .subscribe(AppListHandler(this), IgnoreHandler)
                .let { compositeDisposable.add(it) }
    }

    fun killServer() {
        command = "adb kill-server"
        send()
    }

    /**
     * location is an index into the current devices list; the disconnect branch re-lists devices
     * afterwards.
     */
    fun disconnectDevice(location: Int) {
        val deviceId = devices.value!![location].ip
        command = String.format("adb disconnect %s", shellQuote(deviceId))
        send()
    }

    /**
     * The reply fills devices and may resume a pending install.
     */
    fun listDevices() {
        command = "adb devices -l"
        send()
    }

        /**
         * pendingInstallType, the matching index and selectedDeviceId must be set first. A
         * ScanResult naming the item and device is emitted before the install is sent, and the
         * outcome returns through the install -r branch.
         */
        fun install() {
            val scanResult =if (pendingInstallType==1){
                val file = fileList.value!![fileIndex]
                ScanResult(appName = file.name,packageName = file.packageName, ip = selectedDeviceId)
            }else{
                val appInfo = appInfoList.value!![appIndex]
                ScanResult(appName = appInfo.name,packageName = appInfo.packageName, ip = selectedDeviceId)
            }
            installResultSubject.onNext(scanResult)

            val sourceDir = if (pendingInstallType==1){
                fileList.value!![fileIndex].absolutePath
            }else{
                appInfoList.value!![appIndex].sourceDir
            }
            // The -g form also grants the app's runtime permissions at install time.
            val command = if(grantPermissions)"adb -s %s install -rg %s" else "adb -s %s install -r %s"
            this.command = String.format(command, shellQuote(selectedDeviceId), shellQuote(sourceDir))
        send()
            // Clearing the pending type after sending keeps a later device listing from installing
            // the same item again.
            pendingInstallType = -1
    }

    /**
     * monkey with the launcher category and one event starts the package's launcher activity on
     * the given device.
     */
    fun launchApp(ip: String, packageName: String) {
        command = String.format("adb -s %s shell monkey -p %s -c android.intent.category.LAUNCHER 1", shellQuote(ip), shellQuote(packageName))
        send()
    }

    /**
     * -e limits the list to enabled packages; the callback keeps only those also present in
     * appInfoList.
     */
    fun listPackages(ip: String) {
        command = String.format("adb -s %s shell pm list packages -e", shellQuote(ip))
        send()
    }

    /**
     * Closes the shell session and cancels running loads when the ViewModel is discarded.
     */
    override fun onCleared() {
        super.onCleared()
        shellTermSession.close()
        compositeDisposable.clear()
    }


    /**
     * The public constructor takes only homePath and passes "" as initialCommand; the primary
     * constructor takes homePath first, while MainViewModel takes initialCommand first.
     */
    class Factory private constructor(private val homePath: String, private val initialCommand: String) : ViewModelProvider.Factory {

        constructor( homePath: String) : this(homePath,"")

            /**
             * Any ViewModel class not assignable from MainViewModel throws instead of being
             * created.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
                    @Suppress("UNCHECKED_CAST")
                    return MainViewModel(initialCommand,homePath) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    /**
     * Lists dir's readable entries as FileItems sorted by FileItem's own ordering; a null
     * listFiles result, such as for a missing directory, gives an empty list.
     */
    class FileListLoader(private val dir: String, private val pm: PackageManager) : Callable<List<FileItem>> {
        override fun call(): List<FileItem> {

            val files = File(dir).listFiles { pathname -> pathname.canRead() }
            val list = arrayListOf<FileItem>()
            files?.forEach {
                val packageName: String
                // Holds either a drawable resource id or a Drawable loaded from the archive.
                val icon: Any
                if (it.isDirectory) {
                    icon = R.drawable.ic_directory
                    packageName = ""
                } else {
                    if (it.name.endsWith(".apk", true)) {
                        // If the APK can't be parsed, the package name is "" and the generic file
                        // icon is used. Setting sourceDir and publicSourceDir to the file lets
                        // loadIcon read the icon from this archive.
                        val info = pm.getPackageArchiveInfo(it.absolutePath, 0)
                        info?.applicationInfo?.apply { sourceDir = it.absolutePath; publicSourceDir = it.absolutePath }
                        packageName = info?.packageName ?: ""
                        icon = info?.applicationInfo?.loadIcon(pm) ?: R.drawable.ic_file
                    } else {
                        icon = R.drawable.ic_file
                        packageName = ""
                    }
                }
                list.add(FileItem(it.absolutePath, icon, packageName))
            }
            list.sort()
            return list
        }
    }
    /**
     * The incoming value is ignored; selectedPath becomes newPath only when this runs.
     */
    class ApkSelectHandler<T>(private val model: MainViewModel, private val newPath: String) : Consumer<T> {
        override fun accept(t: T) {
            // VISIBLE is sent when a listing starts, and ApkDoneHandler sends GONE for the same
            // fragment when it finishes.
            model.navigationSubject.onNext(IndexedName(View.VISIBLE, ApkBrowserFragment::class.java.name))
            model.selectedPath = newPath
        }

    }
    class ApkDoneHandler(private val model: MainViewModel) : Action {
        override fun run() {
            model.navigationSubject.onNext(IndexedName(View.GONE, ApkBrowserFragment::class.java.name))
        }

    }

    /**
     * Casts the value unchecked to a FileItem list and assigns it with setValue, so it must run on
     * the main thread.
     */
    class FileListHandler<T>(private val model: MainViewModel) : Consumer<T> {
        override fun accept(t: T) {
            model.fileList.value = t as List<FileItem>
        }
    }

    /**
     * As an error consumer it drops the error, so a failed listing changes nothing.
     */
    object ErrorIgnoreHandler : Consumer<Any> {
        override fun accept(t: Any) {
        }
    }

    /**
     * Lists the non-system installed apps with label, icon, APK path and a size string, sorted by
     * AppInfo's own ordering.
     */
    class InstalledAppsLoader(private val packageManager: PackageManager) : Callable<List<AppInfo>> {
        override fun call(): List<AppInfo> {
            return packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                    .filter { 0 == (it.flags and ApplicationInfo.FLAG_SYSTEM) }.mapTo(arrayListOf()) {
                        val name = it.loadLabel(packageManager).toString()
                        val packageName = it.packageName
                        val sourceDir = it.sourceDir
                        val icon = it.loadIcon(packageManager)
                        val byte = kotlin.run {
                            val size = File(sourceDir).length()
                            if (size == -1L) {
                                0L
                            } else size
                        }
                        // The limits are 1024, 1024² and 1024³ bytes: 500 gives "500 byte", while
                        // 5,242,880 is at least 1,048,576 but under 1,073,741,824, so
                        // formatMegabytes is used with " mb" appended.
                        val fileSize = when {
                            byte < 1024 -> {
                                "$byte byte"
                            }
                            byte < 1024 * 1024 -> {
                                "${FileSizeFormatter.formatKilobytes(byte)} kb"
                            }
                            byte < 1024 * 1024 * 1024 -> {
                                "${FileSizeFormatter.formatMegabytes(byte)} mb"
                            }
                            else -> {
                                "${FileSizeFormatter.formatGigabytes(byte)} gb"
                            }
                        }
                        AppInfo(name, packageName, sourceDir, icon, fileSize)
                    }.apply { sort() }
        }
    }

    /**
     * Sent when loadApps subscribes; AppDoneHandler sends the matching GONE when the load ends.
     */
    class AppFragmentHandler<T>(private val model: MainViewModel) : Consumer<T> {
        override fun accept(t: T) {
            model.navigationSubject.onNext(IndexedName(View.VISIBLE, AppListFragment::class.java.name))
        }
    }

    class AppDoneHandler(private val model: MainViewModel) : Action {
        override fun run() {
            model.navigationSubject.onNext(IndexedName(View.GONE, AppListFragment::class.java.name))
        }

    }

    /**
     * Casts the value unchecked into appInfoList; observeOn in loadApps keeps it on the main
     * thread.
     */
    class AppListHandler<T>(private val model: MainViewModel) : Consumer<T> {
        override fun accept(t: T) {
            model.appInfoList.value = t as List<AppInfo>
        }
    }

    /**
     * Drops load errors so the app list keeps its previous value.
     */
    object IgnoreHandler : Consumer<Any> {
        override fun accept(t: Any) {
        }
    }
}
