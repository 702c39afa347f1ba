/*
 * Binds to the Play Store in-app billing service when the activity is created and, once connected,
 * checks whether the ad-free product is among the user's owned in-app items. Subclasses get the
 * outcome only through setAdFree, which the ownership check and the purchase result both call.
 * launchPurchaseFlow asks the service for a buy intent and starts it for a result, and
 * onActivityResult turns the returned code back into a setAdFree call. The billing service
 * reference is non-null only between connect and disconnect, and onDestroy unbinds and cancels
 * both stored jobs.
 */
package com.fenlatec.rice.voice.text.activities

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService
import com.fenlatec.rice.voice.text.flow.AppUtils
import com.tuogol.kotlinutils.a.a
import com.tuogol.kotlinutils.a_2
import kotlinx.coroutines.Job

abstract class AdFreeActivity : BasePermissionActivity() {

    /**
     * Each launchPurchaseFlow call replaces this reference, so onDestroy cancels only the latest
     * purchase job.
     */
    private var purchaseJob: Job? = null
    private var queryJob: Job? = null

    companion object {
        /**
         * The ownership check matches this exact string against the owned list, and
         * launchPurchaseFlow requests a buy intent for the same string.
         */
        private var ADFREE_SKU = "adfree"

        fun getAdFreeSku(): String {
            return ADFREE_SKU
        }
    }

    /**
     * Every call goes through ?., so while this is null the requests return null bundles and
     * setAdFree is never called.
     */
    private var billingService: IInAppBillingService? = null

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            billingService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            billingService = IInAppBillingService.Stub.asInterface(service)
            // The ownership check starts only once the binder is available, so setAdFree is first
            // called after connection and not in onCreate.
            getMissingPermissions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        // Limits the implicit bind intent to the Play Store package.
        serviceIntent.setPackage("com.android.vending")
        try {
            // Binding completes asynchronously through serviceConnection; if it throws,
            // billingService stays null.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {

            AppUtils.logError("could not bind to Play Services")
        }
    }

    override fun onDestroy() {
        try {
            // Unbinding is skipped when no service is connected.
            if (billingService != null)
                unbindService(serviceConnection)
        } catch (e: Exception) {

            AppUtils.logAdEvent("iab dispose exception")
        }

        queryJob?.cancel()
        purchaseJob?.cancel()
        super.onDestroy()
    }

    /**
     * Called with true or false by the ownership check and by onActivityResult.
     */
    abstract fun setAdFree(adFree: Boolean)

    // Checks the owned in-app items and reports whether the ad-free SKU is among them
    private fun getMissingPermissions() {
        queryJob = a {
            var skuDetails: Bundle? = null
            a {
                var bundle = Bundle()
                val skuList = ArrayList<String>()
                skuList.add(AdFreeActivity.getAdFreeSku())
                bundle.putStringArrayList("ITEM_ID_LIST", skuList)
                // 3 is the billing API version
                skuDetails = billingService?.getPurchases(3, packageName, "inapp", null)
            }

            // A code of 0 means success. Any other code, or a null bundle, leaves the ad-free
            // state untouched.
            if (skuDetails?.getInt("RESPONSE_CODE") == 0) {
                var ownedSkus = skuDetails?.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
                // Example: an owned list of ["adfree"] gives setAdFree(true), while an empty or
                // missing list gives setAdFree(false).
                if (ownedSkus != null && ownedSkus.contains(AdFreeActivity.getAdFreeSku())) {
                    setAdFree(true)
                    a_2.a("User purchased premium access")
                } else {
                    setAdFree(false)
                    a_2.a("User DOES NOT HAVE premium access")
                }
            }
        }.a { it: Throwable ->
            AppUtils.logError("ERROR querying purchase: " + it.message)
        }
    }


    fun launchPurchaseFlow() {
        purchaseJob = a {
            var buyIntentBundle: Bundle? = null
            a {
                buyIntentBundle = billingService?.getBuyIntent(3, packageName,
                        getAdFreeSku(), "inapp", null)
            }
            // Copying the captured var into a val lets the null check smart-cast it.
            val bundle = buyIntentBundle
            try {
                if (bundle != null) {
                    // A missing BUY_INTENT takes the else branch, which only logs.
                    val pendingIntent = bundle.getParcelable<PendingIntent>("BUY_INTENT")
                    if (pendingIntent != null) {
                        // The result comes back in onActivityResult with request code 1001
                        startIntentSenderForResult(pendingIntent.intentSender,
                                1001, Intent(), 0, 0, 0)
                    } else {
                        a_2.a("User probably already purchased the product.")
                    }
                }

            } catch (e: IntentSender.SendIntentException) {
                a_2.a("sendIntentException for LaunchPurchaseFlow: $e")
            }
        }.a { it: Throwable ->
            AppUtils.logError("ERROR making purchase: " + it.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1001 is handled. RESULT_OK grants ad-free, RESULT_CANCELED revokes it,
        // and any other code changes nothing.
        if (requestCode == 1001) {
            if (resultCode === Activity.RESULT_OK) {
                AppUtils.logAdEvent("Result for ads are RESULT_OK")
                setAdFree(true)
            } else if (resultCode === Activity.RESULT_CANCELED) {
                AppUtils.logAdEvent("Result for ads are RESULT_CANCELED")
                setAdFree(false)

            }
        }
    }

}
