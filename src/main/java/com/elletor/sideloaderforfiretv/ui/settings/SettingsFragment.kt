/*
 * Builds the settings screen by inflating its layout and, once the host activity exists, wiring
 * each row and button to an action. Actions include composing a tweet, opening links, showing help
 * or troubleshooting dialogs, handing sharing, feedback, rating and more-apps to ConsentHelper,
 * and starting the remove-ads purchase. The remove-ads switch only displays state and follows
 * adsRemovedLiveData from the MainViewModel scoped to the activity. Setup runs in
 * onActivityCreated because the listeners need the activity and the synthetic view references need
 * the view built in onCreateView.
 */
package com.elletor.sideloaderforfiretv.ui.settings

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.component.IapComponent
import com.elletor.sideloaderforfiretv.rice.IabHelper
import com.elletor.sideloaderforfiretv.ui.MainActivity
import com.elletor.sideloaderforfiretv.ui.MainViewModel
import com.elletor.sideloaderforfiretv.ui.PurchaseDialogAction
import com.elletor.sideloaderforfiretv.ui.dialogs.HelpDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.TroubleshootDialog
import com.elletor.sideloaderforfiretv.d.Analytics
import com.elletor.sideloaderforfiretv.d.ConsentHelper
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import kotlinx.android.synthetic.main.fragment_setting.*
import java.net.URL

class SettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        // Turns off nested scrolling for nestedSv, so it does not pass its scroll deltas on to a
        // nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(nestedSv, false)

        //Set up switch
        switchRemoveAds.isEnabled = false

        //Set up onClick
        btnTweet.setOnClickListener {
            // The tweet text comes from a string resource, and the store link is built from the
            // running package name, so it follows whatever package id is installed.
            val builder = TweetComposer.Builder(activity!!)
            builder.text(getString(R.string.intro))
                    .url(URL("http://play.google.com/store/apps/details?id=" + activity!!.packageName))
                    .show()

            //Analyze
            Analytics.logStringEvent(activity!!, "share_tweet", "tw", "k")
        }
        btnFollow.setOnClickListener {
            ConsentHelper.openUrl(activity!!, "https://twitter.com/exampledev")
        }
        itemRemoveAds.setOnClickListener {
            // This cast ties the purchase row to MainActivity as host; in any other activity it
            // throws ClassCastException on click.
            val mainActivity = activity as MainActivity
            val iapComponent = mainActivity.iapComponent
            // The payload is computed on each click by decryptWithPackageKey from a fixed string
            // and is passed as the last argument of the purchase flow.
            val payload = iapComponent.decryptWithPackageKey("LM7NxO1hVkeFHqoqUolm2ghsGaDxC9hTD77tSBry")
            try {
                // Throws NullPointerException if the helper was never set. If another billing
                // operation is running, the catch block reports through complain.
                iapComponent.helper!!.launchPurchaseFlow(
                        mainActivity,
                        "purchase_remove_ads_sideloader_for_fire_tv",
                        IapComponent.PurchaseListener(iapComponent, PurchaseDialogAction(mainActivity)),
                        payload)
            } catch (exception: IabHelper.IabAsyncInProgressException) {
                // Failure is only reported through complain; nothing retries the purchase, so the
                // user must tap again once the other operation ends.
                iapComponent.complain("Error launching purchase flow. Another async operation in progress.")
            }
        }
        itemUse.setOnClickListener {
            val ft = activity!!.supportFragmentManager
            val helpDialog = HelpDialog()
            // The class name serves as the fragment tag, so the fragment manager can look the
            // dialog up by that tag.
            helpDialog.show(ft, HelpDialog::class.java.name)
        }
        itemTroubleshoot.setOnClickListener {
            val troubleshoot = getString(R.string.troubleshoot)
            // TroubleshootDialog gets both the localized troubleshooting text and the fixed
            // "issue" string through its factory.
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
            // The privacy link is read from a string resource, so it can change without touching
            // this code.
            ConsentHelper.openUrl(activity!!, getString(R.string.privacy))
        }

        //Observe remove ads
        ViewModelProviders.of(activity!!, MainViewModel.Factory(activity!!.getDir("HOME", Context.MODE_PRIVATE).absolutePath))
                .get(MainViewModel::class.java)
                .adsRemovedLiveData
                .observe(this, Observer { removed ->
                    switchRemoveAds.isChecked = removed!!
                })
    }
}
