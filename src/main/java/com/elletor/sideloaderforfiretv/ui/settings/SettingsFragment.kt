package com.elletor.sideloaderforfiretv.ui.settings

import android.arch.lifecycle.n
import android.arch.lifecycle.t
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.s
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.component.IapComponent
import com.elletor.sideloaderforfiretv.rice.IabHelper
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.MainViewModel
import com.elletor.sideloaderforfiretv.ui.dialogs.HelpDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.TroubleshootDialog
import com.elletor.sideloaderforfiretv.d.Analytics
import com.elletor.sideloaderforfiretv.d.ConsentHelper
import com.twitter.sdk.android.tweetcomposer.i
import kotlinx.android.synthetic.main.fragment_setting.*
import java.net.URL

/**
 * Settings screen. The remove-ads switch is disabled here and only mirrors adsRemovedLiveData;
 * buying happens through itemRemoveAds.
 */
class SettingsFragment : Fragment() {
    companion object

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun e(bundle: Bundle?) {
        super.e(bundle)

        s.x(nestedSv)

        //Set up switch
        switchRemoveAds.isEnabled = false

        //Set up onClick
        btnTweet.setOnClickListener {
            val builder = i.a_2(activity)
            // The store link is built from the running package name, so it follows this build's
            // app id.
            builder.a(getString(R.string.intro))
                    .a(URL("http://play.google.com/store/apps/details?id=" + activity!!.packageName))
                    .a()

            //Analyze
            Analytics.logStringEvent(activity!!, "share_tweet", "tw", "k")
        }
        btnFollow.setOnClickListener {
            ConsentHelper.openUrl(activity!!, "https://twitter.com/exampledev")
        }
        itemRemoveAds.setOnClickListener {
            // Throws ClassCastException if this fragment is hosted by any activity other than
            // MainActivity.
            val mainActivity = activity as MainActivity
            val iapComponent = mainActivity.iapComponent
            // The decrypted value is passed as the purchase's developer payload.
            val payload = iapComponent.decryptWithPackageKey("LM7NxO1hVkeFHqoqUolm2ghsGaDxC9hTD77tSBry")
            try {
                // Throws NullPointerException if the helper was never set. If another billing
                // operation is running, the catch block reports to errorListener.
                iapComponent.iabHelper!!.launchPurchaseFlow(
                        mainActivity,
                        "purchase_remove_ads_sideloader_for_fire_tv",
                        IapComponent.PurchaseFinishedListener(iapComponent, MainActivity.RateDialogAction(mainActivity)),
                        payload)
            } catch (exception: IabHelper.IabAsyncInProgressException) {
                iapComponent.errorListener.onError("Error launching purchase flow. Another async operation in progress.")
            }
        }
        itemUse.setOnClickListener {
            val ft = activity!!.supportFragmentManager
            val helpDialog = HelpDialog()
            // The class name is used as the tag so the dialog can be found in the fragment
            // manager.
            helpDialog.show(ft, HelpDialog::class.java.name)
        }
        itemTroubleshoot.setOnClickListener {
            val troubleshoot = getString(R.string.troubleshoot)
            val dialog = TroubleshootDialog.newInstance(troubleshoot, "issue")
            val ft = activity!!.supportFragmentManager
            dialog.show(ft, TroubleshootDialog::class.java.name)
        }
        itemShare.setOnClickListener {
            ConsentHelper.shareApp(activity!!)
        }
        itemFeedback.setOnClickListener {
            ConsentHelper.sendFeedback(activity!!)
        }
        itemRate.setOnClickListener {
            ConsentHelper.rateApp(activity!!)
        }
        itemMoreApps.setOnClickListener {
            ConsentHelper.moreApps(activity!!)
        }
        itemPrivacy.setOnClickListener {
            ConsentHelper.openUrl(activity!!, getString(R.string.privacy))
        }

        //Observe remove ads
        t.a(activity!!, MainViewModel.Factory(activity!!.getDir("HOME", Context.MODE_PRIVATE).absolutePath))
                .a(MainViewModel::class.java)
                .adsRemovedLiveData
                .a(this, object : n<Boolean> {
                    // A null value throws here, so adsRemovedLiveData must only carry true or
                    // false.
                    override fun a(removed: Boolean?) {
                        switchRemoveAds.isChecked = removed!!
                    }
                })
    }
}
