/*
 * Stand-in for the store's in-app billing service (billing is not rebuilt here). It answers
 * unpaid: set-up succeeds, the inventory holds only what a test recorded with recordPurchase
 * (nothing in a run of the app), and every purchase flow ends in a failure result.
 */
package com.elletor.sideloaderforfiretv.rice

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

class IabResult(val response: Int, val message: String) {
    val isSuccess: Boolean get() = response == IabHelper.BILLING_RESPONSE_RESULT_OK
    val isFailure: Boolean get() = !isSuccess

    override fun toString() = "IabResult: $message (response: $response)"
}

class Purchase(val sku: String, val developerPayload: String?)

class Inventory(private val purchases: Map<String, Purchase>) {
    fun getPurchase(sku: String): Purchase? = purchases[sku]
}

class IabBroadcastReceiver(private val listener: () -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        listener()
    }
}

class IabHelper(private val context: Context, @Suppress("UNUSED_PARAMETER") base64PublicKey: String) {

    interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: IabResult)
    }

    interface QueryInventoryFinishedListener {
        fun onQueryInventoryFinished(result: IabResult, inventory: Inventory)
    }

    interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: IabResult, purchase: Purchase)
    }

    class IabAsyncInProgressException(message: String) : Exception(message)

    private val main = Handler(Looper.getMainLooper())
    private var disposed = false
    private var asyncInProgress = false

    fun startSetup(listener: OnIabSetupFinishedListener) {
        // Succeeds without binding any store service, and says nothing once dispose() has run.
        main.post { if (!disposed) listener.onIabSetupFinished(IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")) }
    }

    @Throws(IabAsyncInProgressException::class)
    fun queryInventoryAsync(listener: QueryInventoryFinishedListener) {
        if (asyncInProgress) throw IabAsyncInProgressException("Can't query inventory: another operation is in progress.")
        asyncInProgress = true
        main.post {
            asyncInProgress = false
            if (disposed) return@post
            val recorded = prefs(context).all.mapValues { Purchase(it.key, it.value as String) }
            listener.onQueryInventoryFinished(IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), Inventory(recorded))
        }
    }

    @Throws(IabAsyncInProgressException::class)
    fun launchPurchaseFlow(activity: Activity, sku: String, listener: OnIabPurchaseFinishedListener, payload: String) {
        if (asyncInProgress) throw IabAsyncInProgressException("Can't launch the purchase: another operation is in progress.")
        // No purchase screen opens as with the store: the failure reaches the listener through
        // runOnUiThread, before this returns when called on the main thread, and asyncInProgress
        // stays unset.
        activity.runOnUiThread {
            listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"), Purchase(sku, payload))
        }
    }

    /** No purchase activity is ever started, so no result is this helper's. */
    fun handleActivityResult(@Suppress("UNUSED_PARAMETER") requestCode: Int, @Suppress("UNUSED_PARAMETER") resultCode: Int, @Suppress("UNUSED_PARAMETER") data: Intent?) = false

    fun dispose() {
        disposed = true
    }

    companion object {
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3

        private fun prefs(context: Context) = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE)

        /** For tests only: the store now holds this purchase for the app. */
        @JvmStatic
        fun recordPurchase(context: Context, purchase: Purchase) {
            // Not part of the store's helper: apply() updates the in-memory preferences at once,
            // so a later query sees the purchase.
            prefs(context).edit().putString(purchase.sku, purchase.developerPayload).apply()
        }
    }
}
