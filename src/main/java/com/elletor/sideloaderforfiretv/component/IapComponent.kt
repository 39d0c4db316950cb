/*
 * Works out whether the remove-ads product is owned, driven by the host's lifecycle. onCreate
 * builds an IabHelper and starts setup; on success it registers a receiver for purchase-update
 * broadcasts and queries the inventory. Both inventoryListener and PurchaseListener end in
 * onPurchaseChecked, which stores adsRemoved and reports it through upgradeResult. Every failure
 * path goes through setupComplete, which marks setup as finished but reports through
 * setupOrQueryFail. onDestroy releases the receiver and nulls helper, and callbacks arriving
 * afterwards check helper for null before doing anything else.
 */
package com.elletor.sideloaderforfiretv.component

import android.content.Context
import android.content.IntentFilter

import com.elletor.sideloaderforfiretv.rice.IabBroadcastReceiver
import com.elletor.sideloaderforfiretv.rice.IabHelper
import com.elletor.sideloaderforfiretv.rice.IabResult
import com.elletor.sideloaderforfiretv.rice.Inventory
import com.elletor.sideloaderforfiretv.rice.Purchase

class IapComponent(
        private val context: Context,
        private val setupOrQueryFail: () -> Unit,
        private val upgradeResult: (upgradeResult: Boolean) -> Unit,
        val complain: (msg: String) -> Unit
) : BaseLifecycleObserver {

    /**
     * Public so that PurchaseListener can see it. Null before onCreate and after onDestroy.
     */
    var helper: IabHelper? = null
    private var receiver: IabBroadcastReceiver? = null
    private var setupFinished: Boolean = false
    var adsRemoved: Boolean = false

    /**
     * False until setup finishes one way or the other, and also false once the product is found
     * owned.
     */
    val isPurchaseOffered: Boolean get() = setupFinished && !adsRemoved

    /**
     * Failures also count as finished, so after a failed setup isPurchaseOffered becomes true
     * while adsRemoved stays false.
     */
    private fun setupComplete() {
        setupFinished = true
        setupOrQueryFail()
    }

    private fun onPurchaseChecked(purchased: Boolean) {
        this.setupFinished = true
        this.adsRemoved = purchased
        upgradeResult(adsRemoved)
    }

    private val inventoryListener = object : IabHelper.QueryInventoryFinishedListener {

        override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory) {
            if (helper == null) {
                setupComplete()
                return
            }

            if (result.isFailure) {
                setupComplete()
                complain("Failed to query inventory: $result")
                return
            }
            val skuDetails = inventory.getPurchase(PURCHASE_SKU)
            // True only when a purchase for the SKU exists and its developer payload matches the
            // expected one.
            val ads = skuDetails != null && verifySignature(skuDetails)
            onPurchaseChecked(ads)
        }
    }

    // The expected payload is PURCHASE1 XOR-ed with the package name
    private fun verifySignature(purchase: Purchase): Boolean {
        // Precondition: the purchase carries a developer payload, since the !! throws on null.
        return purchase.developerPayload!!.contentEquals(decryptWithPackageKey(PURCHASE1))
    }

    override fun onCreate() {
        helper = IabHelper(context, BASE64ENCODE_PUBLIC_KEY)
        helper!!.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult) {
                if (!result.isSuccess) {
                    setupComplete()
                    complain("Problem setting up in-app billing: $result")
                    return
                }
                if (helper == null) {
                    setupComplete()
                    return
                }

                // Queries the inventory again on each purchases-updated broadcast. If a query is
                // already running, it only complains and leaves the state unchanged.
                receiver = IabBroadcastReceiver {
                    try {
                        helper?.queryInventoryAsync(inventoryListener)
                    } catch (e: IabHelper.IabAsyncInProgressException) {
                        complain("Error querying inventory. Another async operation in progress.")
                    }
                }
                val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                // Registered only after a successful setup, so receiver stays null when setup
                // fails and onDestroy then skips unregistering.
                context.registerReceiver(receiver, filter)

                try {
                    helper!!.queryInventoryAsync(inventoryListener)
                } catch (e: IabHelper.IabAsyncInProgressException) {
                    // Setup is still marked finished, so the UI is not left waiting on a query
                    // that never started.
                    setupComplete()
                    complain("Error querying inventory. Another async operation in progress.")
                }
            }
        })
    }

    override fun onDestroy() {
        if (receiver != null) {
            context.unregisterReceiver(receiver)
        }
        helper?.dispose()
        helper = null
    }

    /**
     * A nested class, so it can call the component's private verifySignature and
     * onPurchaseChecked.
     */
    class PurchaseListener(private val component: IapComponent, private val onSuccess: () -> Unit) : IabHelper.OnIabPurchaseFinishedListener {
        override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase) {
            if (component.helper == null) return

            if (result.isFailure) {
                component.complain("Error purchasing: $result")
                return
            }
            if (!component.verifySignature(purchase)) {
                component.complain("Error purchasing. Authenticity verification failed.")
                return
            }

            // Only the remove-ads SKU counts. Any other verified SKU is ignored without a message,
            // and onSuccess runs before the state update.
            if (purchase.sku == PURCHASE_SKU) {
                onSuccess()
                component.onPurchaseChecked(true)
            }
        }
    }

    /**
     * XORs each character with the package-name character at index mod its length. For example,
     * with a 3-character package name, index 5 uses package character 2. XOR undoes itself, so the
     * same call both encodes and decodes.
     */
    fun decryptWithPackageKey(s: String): String {
        val packageNames = context.packageName.toCharArray()
        val result = StringBuilder()
        s.forEachIndexed { index, c ->
            result.append((c.toInt() xor packageNames[index % packageNames.size].toInt()).toChar())
        }
        return result.toString()
    }

    companion object {
        private const val PURCHASE_SKU = "purchase_remove_ads_sideloader_for_fire_tv"
        private const val PURCHASE1 = "YOUR_PAYLOAD_KEY"
        private const val BASE64ENCODE_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY"
    }
}
