/*
 * Runs the app's main screen: a four-page pager kept in step with a bottom navigation bar, plus
 * the dialogs and snackbars driven by the view model's streams. Once the view model's adb status
 * emits true, setupComponents builds the network, purchase and ads components and adds them to the
 * lifecycle. AdsComponent reads Firebase Remote Config to choose between AdMob and AppLovin, and
 * falls back from one to the other when a load fails. Shared state lives in MainViewModel:
 * adsEnabled, lastAdTime, adsSplitMillis and one-shot flags that onResumeFragments and onDismiss
 * consume. The components are lateinit, so showAdIfReady and the purchase callbacks need
 * setupComponents to have run first.
 */
package com.elletor.sideloaderforfiretv.ui

import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources
import com.elletor.sideloaderforfiretv.bus.BusProvider
import com.elletor.sideloaderforfiretv.bus.event.BusEvent
import com.elletor.sideloaderforfiretv.component.BaseLifecycleObserver
import com.elletor.sideloaderforfiretv.component.IapComponent
import com.elletor.sideloaderforfiretv.component.NetworkComponent
import com.elletor.sideloaderforfiretv.component.ReleaseNoteComponent
import com.elletor.sideloaderforfiretv.d.Analytics
import com.elletor.sideloaderforfiretv.d.ConsentHelper
import com.elletor.sideloaderforfiretv.intent.SkipUpdateClickListener
import com.elletor.sideloaderforfiretv.intent.UpdateClickListener
import com.elletor.sideloaderforfiretv.model.ScanResult
import com.elletor.sideloaderforfiretv.pref.Pref
import com.elletor.sideloaderforfiretv.ui.adapter.ApkBrowserFragment
import com.elletor.sideloaderforfiretv.ui.adapters.FireTvDetailFragment
import com.elletor.sideloaderforfiretv.ui.adapters.FireTvFragment
import com.elletor.sideloaderforfiretv.ui.apps.AppListFragment
import com.elletor.sideloaderforfiretv.ui.dialogs.CheckDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.DeviceDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.EnjoyDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.HelpDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.InstallDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.PurchaseDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.TroubleshootDialog
import com.elletor.sideloaderforfiretv.ui.settings.SettingsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Implements OnDismissListener so that a dismissed dialog can trigger the enjoy prompt, but only
 * while the view model's showEnjoyDialog flag is set.
 */
class MainActivity : BaseActivity(), DialogInterface.OnDismissListener {

    /**
     * Keeps the pages in insertion order, so a page's index is its position in the list;
     * onCreate's menu mapping and its checks against page 2 depend on that order.
     */
    inner class PagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val fragments: MutableList<Fragment> = ArrayList()

        /**
         * Returns the stored instance rather than creating a new one. A position outside the list
         * throws, but the pager only asks for positions below getCount.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun addFragment(fragment: Fragment) {
            fragments.add(fragment)
        }
    }

    /**
     * Lifecycle observer for advertising. It holds at most one AdMob banner, one AdMob
     * interstitial and one loaded AppLovin interstitial, and it shares lastAdTime and
     * adsSplitMillis with the view model so that throttling survives the activity.
     */
    inner class AdsComponent: BaseLifecycleObserver {

        private var bannerAd: AdView? = null
        private var interstitialAd: InterstitialAd? = null
        /**
         * Set when an AppLovin interstitial finishes loading. showInterstitial renders it only
         * when no AdMob interstitial is ready.
         */
        private var pendingAd: AppLovinAd? = null

        override fun onCreate() {
            super.onCreate()

            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val builder = FirebaseRemoteConfigSettings.Builder()
            val settings = builder.setDeveloperModeEnabled(false).build()

            // These defaults apply until a fetched config is activated. With them alone admob_id
            // is empty, ads_enable is false and ads_split is 300000 ms, which is five minutes
            // between interstitials.
            val defaults = mapOf(
                    "version_code" to 1,
                    "force_update" to false,
                    "ads_enable" to false,
                    "admob_enable" to false,
                    "admob_id" to "",
                    "ads_b" to "",
                    "ads_i" to "",
                    "ads_split" to 300000L,
                    "suggest_enable" to false
            )

            remoteConfig.setConfigSettings(settings)
            remoteConfig.setDefaults(defaults)

            // An admob_id activated by an earlier fetch makes this true, so ads can load now
            // without waiting for the new fetch; on a first run with only defaults it is false.
            viewModel.adsEnabled = "" != remoteConfig.getString("admob_id")

            // AdsComponent is added to the lifecycle after iapComponent is assigned in
            // setupComponents, so this read finds it initialized.
            if (viewModel.adsEnabled && iapComponent.isPurchaseOffered) {
                loadAds()
            }

            // Passing the activity scopes the completion listener to it. Fetched values only take
            // effect through activateFetched, so a failed fetch leaves the older values in place.
            remoteConfig.fetch().addOnCompleteListener(this@MainActivity, {
                if (it.isSuccessful) {
                    remoteConfig.activateFetched()
                }

                // Loads only if the earlier check did not, so loadAds runs at most once in this
                // onCreate: either from cached config or after the fetch.
                if (!viewModel.adsEnabled && iapComponent.isPurchaseOffered && isNotDestroyed()) {
                    loadAds()
                }

                // Set to true whatever the fetch result, which lets the purchase callbacks in
                // setupComponents call loadAds later.
                viewModel.adsEnabled = true
                viewModel.adsSplitMillis = remoteConfig.getLong("ads_split")

                val suggest = remoteConfig.getBoolean("suggest_enable")
                Pref.suggestEnable = suggest

                // With the default version_code of 1 this never passes, so the update dialog
                // appears only when a remote value above 1 is active and started is true.
                if (remoteConfig.getLong("version_code") > 1 && started) {
                    // The completion callback is not assumed to run on the UI thread, so building
                    // and showing the dialog is posted there.
                    AppLovinSdkUtils.runOnUiThread(Runnable {
                        val forceUpdate = remoteConfig.getBoolean("force_update")
                        val builder = AlertDialog.Builder(this@MainActivity)
                        builder
                                .setTitle(R.string.new_version)
                                .setMessage(R.string.please_update)
                                .setPositiveButton(getString(R.string.update),
                                        UpdateClickListener(this@MainActivity))
                                .setNegativeButton(getString(R.string.no),
                                        SkipUpdateClickListener(this@MainActivity, forceUpdate))
                        // When force_update is true the dialog cannot be cancelled, and the same
                        // flag goes to the skip listener.
                        builder.setCancelable(!forceUpdate)

                        builder.create().apply {
                            // requestFeature has to come before show, so the title is removed
                            // before the window is built.
                            window?.requestFeature(Window.FEATURE_NO_TITLE)
                            show()
                        }
                    })
                }
            })
        }

        override fun onResume() {
            bannerAd?.resume()
        }

        override fun onPause() {
            bannerAd?.pause()
        }

        /**
         * Clears the listeners before dropping the references so that late load callbacks cannot
         * reach the destroyed activity. With both fields null, showInterstitial can no longer show
         * anything.
         */
        override fun onDestroy() {
            bannerAd?.adListener = null
            bannerAd?.destroy()
            bannerAd = null

            interstitialAd?.setAdListener(null)
            interstitialAd = null

            pendingAd = null
        }

        /**
         * Three outcomes, checked in order. ads_enable false hides the ad container and loads
         * nothing. admob_enable true initializes AdMob with admob_id and loads a banner and an
         * interstitial from ads_b and ads_i. Otherwise both ads come from AppLovin.
         */
        fun loadAds() {
            val remoteConfig = FirebaseRemoteConfig.getInstance()

            if (!remoteConfig.getBoolean("ads_enable")) {
                val fl = findViewById<FrameLayout>(SideloaderResources.ViewIds.frAds)
                fl.visibility = View.GONE

                return
            }

            if (remoteConfig.getBoolean("admob_enable")) {
                MobileAds.initialize(this@MainActivity, remoteConfig.getString("admob_id"))

                loadAdMobBanner(remoteConfig.getString("ads_b"))
                loadAdMobInterstitial(remoteConfig.getString("ads_i"))

                return
            }

            loadAppLovinBanner()
            loadAppLovinInterstitial()
        }

        /**
         * Replaces whatever the ad container holds with a new smart banner. The listener's loaded
         * and retried flags belong to this banner instance only.
         */
        private fun loadAdMobBanner(bannerId: String) {
            bannerAd = AdView(this@MainActivity)
            bannerAd!!.apply {
                adSize = AdSize.SMART_BANNER
                adUnitId = bannerId
            }
            findViewById<FrameLayout>(SideloaderResources.ViewIds.frAds).removeAllViews()
            findViewById<FrameLayout>(SideloaderResources.ViewIds.frAds).addView(bannerAd)

            val adRequest = AdRequest.Builder().build()
            bannerAd!!.loadAd(adRequest)
            bannerAd!!.adListener = object : AdListener() {
                var loaded = false
                var retried = false

                override fun onAdLoaded() {
                    super.onAdLoaded()

                    loaded = true
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)

                    if (!isNotDestroyed()) {
                        return
                    }

                    // Codes 0 and 2 lead to a retry that waits for the network component. Any
                    // other code swaps the container over to an AppLovin banner.
                    if (errorCode == 0 || errorCode == 2) {
                        // retried only stops a second subscription. The subscription itself stays
                        // active, so each later network emission re-requests while the banner is
                        // neither loaded nor loading.
                        if (retried) { return }

                        retried = true

                        // retry once the network component reports again
                        networkComponent.observe()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    if (!loaded && bannerAd != null && !bannerAd!!.isLoading) {
                                        val adRequest = AdRequest.Builder().build()
                                        bannerAd!!.loadAd(adRequest)
                                    }
                                }
                    } else {
                        // fall back to the AppLovin banner
                        runOnUiThread {
                            // Posted to the UI thread because the AppLovin banner replaces views
                            // in the container.
                            loadAppLovinBanner()
                        }
                    }
                }
            }
        }

        /**
         * Swapping the container's contents removes any AdMob banner view from the screen. Its
         * load listener has empty bodies, so an AppLovin banner failure is neither retried nor
         * followed by any fallback.
         */
        private fun loadAppLovinBanner() {
            val adView = AppLovinAdView(AppLovinAdSize.BANNER, "YOUR_APPLOVIN_BANNER_ZONE_ID", this@MainActivity)

            findViewById<FrameLayout>(SideloaderResources.ViewIds.frAds).removeAllViews()
            findViewById<FrameLayout>(SideloaderResources.ViewIds.frAds).addView(adView)

            adView.setAdLoadListener(object : AppLovinAdLoadListener {
                override fun adReceived(appLovinAd: AppLovinAd) {
                }
                override fun failedToReceiveAd(errorCode: Int) {
                }
            })
            adView.loadNextAd()
        }

        /**
         * The retry subscription below checks the local ads instance rather than the field, so it
         * always tests the interstitial that failed.
         */
        private fun loadAdMobInterstitial(interstitialId: String) {
            val ads = InterstitialAd(this@MainActivity)
            interstitialAd = ads

            interstitialAd?.apply {
                adUnitId = interstitialId
            }

            val adRequest = AdRequest.Builder().build()
            interstitialAd?.adListener = object : AdListener() {
                private var retried = false

                // Requests the next interstitial as soon as one closes, so that a later
                // showInterstitial can find one already loaded.
                override fun onAdClosed() {
                    onInterstitialHidden()
                    interstitialAd?.loadAd(AdRequest.Builder().build())
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)

                    if (!isNotDestroyed()) {
                        return
                    }

                    if (errorCode == 0 || errorCode == 2) {
                        // As for the banner, retried limits the interstitial to one
                        // network-triggered retry.
                        if (retried) { return }

                        retried = true

                        networkComponent.observe()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Skips the request while a load is running or an ad is
                                    // already waiting, so repeated network emissions do not stack
                                    // loads.
                                    if (!ads.isLoading && !ads.isLoaded) {
                                        ads.loadAd(AdRequest.Builder().build())
                                    }
                                }
                    } else {
                        // fall back to the AppLovin interstitial
                        runOnUiThread {
                            loadAppLovinInterstitial()
                        }
                    }
                }
            }
            interstitialAd?.loadAd(adRequest)
        }

        /**
         * A received ad replaces pendingAd. A failure is only logged to analytics with its code
         * and is not retried here; the next load happens after an AppLovin interstitial is hidden.
         */
        private fun loadAppLovinInterstitial() {
            val adService = AppLovinSdk.getInstance(this@MainActivity).adService
            adService.loadNextAdForZoneId("YOUR_APPLOVIN_INTERSTITIAL_ZONE_ID", object : AppLovinAdLoadListener {
                override fun adReceived(ad: AppLovinAd) {
                    pendingAd = ad
                }

                override fun failedToReceiveAd(code: Int) {
                    if (!isNotDestroyed()) {
                        return
                    }

                    Analytics.logIntEvent(this@MainActivity, "lovin_search_int", "code", code)
                }
            })
        }

        /**
         * Empty hook, called after an interstitial from either network closes.
         */
        private fun onInterstitialHidden() {
        }

        /**
         * Returns true only when an ad was actually shown; callers use false to run their own
         * follow-up. Example with a 300000 ms split: last ad at 1,000,000 and now 1,250,000 gives
         * 250,000, which is too soon, so it returns false; at 1,300,000 it shows. A lastAdTime of
         * 0 means no ad yet, so the first ad ignores the split.
         */
        fun showInterstitial(): Boolean {
            if (iapComponent.adsRemoved) {
                return false
            }

            val current = System.currentTimeMillis()
            if (viewModel.lastAdTime == 0L || current - viewModel.lastAdTime >= viewModel.adsSplitMillis) {
                // A loaded AdMob interstitial takes priority over a pending AppLovin ad.
                if (interstitialAd != null && interstitialAd!!.isLoaded) {
                    interstitialAd!!.show()
                    viewModel.lastAdTime = current

                    return true
                } else if (pendingAd != null) {
                    val inter = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this@MainActivity), this@MainActivity)
                    inter.showAndRender(pendingAd)
                    inter.setAdDisplayListener(object: AppLovinAdDisplayListener {
                        // Hiding the AppLovin ad starts loading the next one, which replaces
                        // pendingAd once it arrives.
                        override fun adHidden(appLovinAd: AppLovinAd) {
                            onInterstitialHidden()
                            loadAppLovinInterstitial()
                        }

                        override fun adDisplayed(ad: AppLovinAd) {
                        }
                    })
                    viewModel.lastAdTime = current
                    return true
                }
            }

            return false
        }
    }

    /**
     * Collects the activity's stream subscriptions so that onDestroy can release them together.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Assigned only in setupComponents, which runs after adbStatus emits true; reading these
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var networkComponent: NetworkComponent
    private lateinit var adsComponent: AdsComponent
    lateinit var iapComponent: IapComponent

    internal lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initializes AppLovin on every create, before any AdsComponent can request AppLovin ads.
        AppLovinSdk.initializeSdk(this)
        AppLovinSdk.getInstance(this@MainActivity).settings.isTestAdsEnabled = false

        // getDir creates the private directory if it is missing, and its absolute path goes to the
        // view model factory.
        val home = getDir("HOME", Context.MODE_PRIVATE).absolutePath
        val factory = MainViewModel.Factory(home)
        // ViewModelProviders returns the existing instance after a configuration change, so the
        // factory and its path only matter the first time.
        viewModel = ViewModelProviders.of(this, factory)[MainViewModel::class.java]

        setSupportActionBar(findViewById(SideloaderResources.ViewIds.toolbar))

        // Pages 0 to 3 are the app list, APK browser, device page and settings, and the navigation
        // listener below maps menu items onto these indices.
        val adapter = PagerAdapter(supportFragmentManager)
        adapter.apply {
            addFragment(AppListFragment())
            addFragment(ApkBrowserFragment())
            addFragment(FireTvFragment())
            addFragment(SettingsFragment())
        }

        // A limit of 3 with four pages keeps every page alive, so switching tabs never recreates a
        // fragment.
        findViewById<ViewPager>(SideloaderResources.ViewIds.viewPager).offscreenPageLimit = 3
        findViewById<ViewPager>(SideloaderResources.ViewIds.viewPager).adapter = adapter

        val firstMenuItem = findViewById<BottomNavigationView>(SideloaderResources.ViewIds.bottomNavigation).menu.getItem(0)
        findViewById<ViewPager>(SideloaderResources.ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Tracks the checked menu item. Pages map to menu items by index, so the menu order
            // must match the page order.
            private var prevMenuItem = firstMenuItem

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                prevMenuItem.isChecked = false
                prevMenuItem = findViewById<BottomNavigationView>(SideloaderResources.ViewIds.bottomNavigation).menu.getItem(position)
                prevMenuItem.isChecked = true

                // Publishes the selected page to the view model, so other observers can follow the
                // current page.
                viewModel.selectedPosition.value = position
            }

        })

        // Any item id not listed maps to page 3. Returning false stops the navigation view from
        // marking the item itself; the page-change listener above does the checking instead.
        findViewById<BottomNavigationView>(SideloaderResources.ViewIds.bottomNavigation).setOnNavigationItemSelectedListener {
            val index = when(it.itemId) {
                R.id.navigation_app -> 0
                R.id.navigation_apk -> 1
                R.id.navigation_fire_tv -> 2
                else -> 3
            }

            findViewById<ViewPager>(SideloaderResources.ViewIds.viewPager).currentItem = index

            false
        }

        // Any BusEvent switches to page 2. The empty error handler ignores stream errors instead
        // of throwing them.
        BusProvider.getBus().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it is BusEvent) {
                        findViewById<ViewPager>(SideloaderResources.ViewIds.viewPager).currentItem = 2
                    }
                }, {})
                .addTo(compositeDisposable)

        // Each emitted value is shown as the text of a long snackbar.
        viewModel.connectCommandSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Snackbar.make(findViewById(SideloaderResources.ViewIds.coordinator), it, Snackbar.LENGTH_LONG).show()
                }, {})
                .addTo(compositeDisposable)

        // true builds the components; each further true runs setupComponents again and adds new
        // observers. false shows CheckDialog with -1, and an error shows it with unknown_error.
        // The tag lookup keeps a second CheckDialog from stacking on the first.
        viewModel.adbStatus
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it) {
                        setupComponents()
                    } else {
                        if (supportFragmentManager.findFragmentByTag(CheckDialog::class.java.name) == null) {
                            CheckDialog.newInstance(-1).show(supportFragmentManager, CheckDialog::class.java.name)
                        }
                    }
                }, {
                    if (supportFragmentManager.findFragmentByTag(CheckDialog::class.java.name) == null) {
                        CheckDialog.newInstance(R.string.unknown_error).show(supportFragmentManager, CheckDialog::class.java.name)
                    }
                })
                .addTo(compositeDisposable)

        viewModel.messageSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // skipDeviceFilter suppresses exactly one message and then resets itself.
                    if (viewModel.skipDeviceFilter) {
                        viewModel.skipDeviceFilter = false
                        false
                    } else {
                        val noMatch = supportFragmentManager.findFragmentByTag(DeviceDialog::class.java.name) == null

                        // Otherwise a message opens the chooser only when none is showing, and
                        // either the current page is not 2 or the message is no_device_found. For
                        // example, any message opens it on page 0, but on page 2 only
                        // no_device_found does.
                        noMatch && (findViewById<ViewPager>(SideloaderResources.ViewIds.viewPager).currentItem != 2 || it == R.string.no_device_found)
                    }
                }
                .subscribe({
                    showDeviceChooser()
                }, {})
                .addTo(compositeDisposable)

        viewModel.installResultSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Unchecked results are ignored, and an open InstallDialog prevents a second
                    // one.
                    if (it.checked && supportFragmentManager.findFragmentByTag(InstallDialog::class.java.name) == null) {
                        showInstallDialog(it)
                    }
                }, {})
                .addTo(compositeDisposable)

        // Starts a device scan. This subscription is not added to compositeDisposable, and its
        // result is not handled here.
        viewModel.scanDevices()
                .subscribe()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        // Both flags are one-shot: each is reset before its dialog is shown. This hook runs after
        // the fragments resume, so the dialog transactions take place once the activity is back,
        // for example after an interstitial.
        if (viewModel.showPurchaseDialog) {
            viewModel.showPurchaseDialog = false

            val dialog = PurchaseDialog()
            dialog.show(supportFragmentManager, PurchaseDialog::class.java.name)
        }
        if (viewModel.showDetailDialog) {
            viewModel.showDetailDialog = false

            // Uses the stored selectedDeviceId, which showInstallDialog does not set when it
            // defers this dialog.
            val dialog = FireTvDetailFragment.newInstance(viewModel.selectedDeviceId)
            dialog.show(supportFragmentManager, FireTvDetailFragment::class.java.name)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.home, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.nav_help -> {
                HelpDialog().show(supportFragmentManager, HelpDialog::class.java.name)
            }
            R.id.nav_troubleshoot -> {
                val reason = getString(R.string.troubleshoot)
                TroubleshootDialog.newInstance(reason, "issue")
                        .show(supportFragmentManager, TroubleshootDialog::class.java.name)
            }
        }

        // Always returns the superclass result, including after handling help or troubleshoot.
        return super.onOptionsItemSelected(item)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        if (viewModel.showEnjoyDialog) {
            viewModel.showEnjoyDialog = false
            showEnjoyPrompt()
        }
    }

    /**
     * A first question branches: "not really" leads to a feedback dialog and "yes" leads to a
     * rating dialog. Either answer on the second dialog calls Pref.setRated, which stops later
     * prompts at the first check.
     */
    private fun showEnjoyPrompt() {
        // user already rated the app
        if (Pref.rated) {
            return
        }

        // Since this is false, none of the finish calls below run; the activity stays open after
        // any answer.
        val finishOnAnswer = false

        val enjoyDialog = EnjoyDialog.newInstance(R.string.enjoy, finishOnAnswer, R.string.not_really, R.string.yes)
        enjoyDialog.onLeftClick = {
            val askFeedbackDialog = EnjoyDialog.newInstance(R.string.ask_feedback, finishOnAnswer)
            askFeedbackDialog.onLeftClick = {
                Pref.setRated()
                Analytics.logFeedbackAnswer(this, "no")

                if (finishOnAnswer) {
                    finish()
                }
            }
            askFeedbackDialog.onRightClick = {
                ConsentHelper.sendFeedback(this)
                Pref.setRated()
                Analytics.logFeedbackAnswer(this, "yes")

                if (finishOnAnswer) {
                    finish()
                }
            }
            askFeedbackDialog.show(supportFragmentManager, EnjoyDialog::class.java.name)
            Analytics.logEnjoyAnswer(this, "no")
        }
        enjoyDialog.onRightClick = {
            val askRatingDialog = EnjoyDialog.newInstance(R.string.ask_rating, finishOnAnswer)
            askRatingDialog.onLeftClick = {
                Pref.setRated()
                Analytics.logRatingAnswer(this, "no")

                if (finishOnAnswer) {
                    finish()
                }
            }
            askRatingDialog.onRightClick = {
                ConsentHelper.rateApp(this)
                Pref.setRated()
                Analytics.logRatingAnswer(this, "yes")

                if (finishOnAnswer) {
                    finish()
                }
            }
            askRatingDialog.show(supportFragmentManager, EnjoyDialog::class.java.name)
            Analytics.logEnjoyAnswer(this, "yes")
        }
        enjoyDialog.show(supportFragmentManager, EnjoyDialog::class.java.name)

        Analytics.logStringEvent(this, "ask_enjoy", "answer", "1")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only request code 108 is forwarded. If helper is null, the safe call drops the
            // result.
            108 -> iapComponent.helper?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Releases the stream subscriptions before the superclass tears the activity down, so no
        // callback touches views afterwards.
        compositeDisposable.clear()

        super.onDestroy()
    }

    /**
     * Needs setupComponents to have run, because adsComponent is lateinit.
     */
    fun showAdIfReady(): Boolean {
        return adsComponent.showInterstitial()
    }

    /**
     * IapComponent takes three callbacks. The first may load ads. The second receives a Boolean:
     * true hides the ad container, false may load ads, and either value is passed to
     * adsRemovedLiveData. The third shows a message as a snackbar. iapComponent must be assigned
     * before adsComponent is added as an observer, because AdsComponent.onCreate reads it.
     */
    private fun setupComponents() {
        networkComponent = NetworkComponent(this@MainActivity)
        adsComponent = AdsComponent()
        iapComponent = IapComponent(this,
                {
                      if (viewModel.adsEnabled && isNotDestroyed()) {
                          adsComponent.loadAds()
                      }
                },
                {
                    when (it) {
                        // true hides the ad container. false may load ads. Either value is
                        // forwarded to adsRemovedLiveData.
                        true -> findViewById<FrameLayout>(SideloaderResources.ViewIds.frAds).visibility = View.GONE
                        else -> {
                            if (viewModel.adsEnabled && isNotDestroyed()) {
                                adsComponent.loadAds()
                            }
                        }
                    }

                    viewModel.adsRemovedLiveData.value = it
                },
                {
                    if (isNotDestroyed()) {
                        Snackbar.make(findViewById(SideloaderResources.ViewIds.coordinator), it, Snackbar.LENGTH_LONG).show()
                    }
                })

        // An observer added after the activity's lifecycle has advanced is brought up to the
        // current state, so AdsComponent.onCreate runs during this call.
        lifecycle.apply {
            addObserver(iapComponent)
            addObserver(adsComponent)
            addObserver(networkComponent)
            addObserver(ReleaseNoteComponent(supportFragmentManager))
        }
    }

    /**
     * The clicked index looks up devices.value, which must be non-null by the time an item is
     * clicked. A device whose isDevice() is true is selected and connected. Any other entry opens
     * the troubleshoot dialog with its ip, offering reconnect or a server reset.
     */
    private fun showDeviceChooser() {
        val dd = DeviceDialog()
        dd.onItemClick = {
            dd.dismiss()
            if (viewModel.devices.value!![it].isDevice()) {
                viewModel.selectedDeviceId = viewModel.devices.value!![it].ip
                viewModel.connect()
            } else {
                val dialog = TroubleshootDialog.newInstance(viewModel.devices.value!![it].ip, dd.getString(R.string.device_offline))
                dialog.onReconnectClick = {
                    viewModel.connectDevice(it)
                }
                dialog.onResetClick = {
                    viewModel.killServer()
                }
                dialog.show(supportFragmentManager, TroubleshootDialog::class.java.name)
            }
        }

        dd.show(supportFragmentManager, DeviceDialog::class.java.name)
    }

    private fun showInstallDialog(scanResult: ScanResult) {
        val id = InstallDialog()
        // Launching shows an interstitial if one is allowed, and otherwise shows the enjoy prompt,
        // so the user never gets both at once.
        id.onLaunchClick = {
            viewModel.launchApp(scanResult.ip, scanResult.packageName)
            val shown = showAdIfReady()
            if (!shown) {
                showEnjoyPrompt()
            }
        }
        // If an ad is shown, the detail dialog waits for onResumeFragments through
        // showDetailDialog; otherwise it opens at once for scanResult.ip.
        id.onManageClick = {
            val shown = showAdIfReady()
            if (shown) {
                viewModel.showDetailDialog = true
            } else {
                FireTvDetailFragment.newInstance(scanResult.ip)
                        .show(supportFragmentManager, FireTvDetailFragment::class.java.name)
            }
        }
        // Only a dismissal that passes true leads to an ad or the enjoy prompt; false does
        // nothing.
        id.onDismissClick = {
            if (it) {
                val shown = showAdIfReady()
                if (!shown) {
                    showEnjoyPrompt()
                }
            }
        }

        id.show(supportFragmentManager, InstallDialog::class.java.name)
    }
}
