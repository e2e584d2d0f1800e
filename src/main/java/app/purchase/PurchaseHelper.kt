/*
 * Manages a single in-app product: it keeps its purchase flag in PreferencesHandler and updates
 * that flag from BillingManager query or purchase results. Each public entry starts a coroutine on
 * the IO dispatcher and calls BillingManager.setup before any query or purchase. Results and
 * errors are moved to the main thread by markAsPurchased and showError. Only a change in the
 * stored flag triggers a widget refresh broadcast and an Activity recreate.
 */
package app.purchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import app.billing.BillingManager
import app.iap.callback.PurchaseCallback
import app.iap.log.BillingLogger
import ui.MessageDisplayer
import app.iap.purchase.BillingProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.ProductCallback
import notes.AppUtils
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler
import sk.beltaro.noteswidgetreminder.services.IntentReceiver

object PurchaseHelper {
    /**
     * The productId of this product is the key for the stored purchase flag.
     */
    private val product = BillingProduct(
        "nwr_unlock",
        BillingProduct.ProductType.INAPP
    )

    /**
     * Runs once, when the object is first used, before any billing call made through it.
     */
    init {
        BillingLogger.setEnabled(true)
    }

    private fun log(s: String) {
        Log.i("CAW", s)
    }

    /**
     * Reads the old flag, writes the new one, then acts only if they differ. For example, stored
     * false and result true writes true, broadcasts and recreates; a second true result only
     * rewrites the same value.
     */
    private suspend fun markAsPurchased(purchased: Boolean, context: Context) {
        withContext(Dispatchers.Main) {
            Log.v("aaa", "IAPcaw: markAsPurchased: $purchased")
            val wasPurchased = PreferencesHandler.getInstance().isPurchased(product.productId)
            PreferencesHandler.getInstance().setPurchased(product.productId, purchased)
            if (wasPurchased != purchased) {
                Log.v("aaa", "IAPcaw: forcing refresh because purchased value has changed!")

                val intent = Intent(context, IntentReceiver::class.java)
                intent.action = "EXAMPLEDEV_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE"
                context.sendBroadcast(intent)

                // Other context types get the broadcast but no recreate.
                if (context is Activity) {
                    context.recreate()
                }
            }
        }
    }

    /**
     * With a non-Activity context the error is only logged.
     */
    private suspend fun showError(context: Context, e: Exception) {
        withContext(Dispatchers.Main) {
            Log.v("aaa", "IAPcaw: showError(): " + e.message)
            if (context is Activity) {
                MessageDisplayer(context).showMessage(e.toString())
            }
        }
    }

    /**
     * Broadcasts the unlock action before finishing the activity; an exception from finish is
     * logged, not rethrown.
     */
    private suspend fun unlock(activity: Activity) = withContext(Dispatchers.Main) {
        Log.v("aaa", "IAPcaw: unlock()")
        val intent = Intent(activity, IntentReceiver::class.java)
        intent.action = AppUtils.actionUnlockFromIap
        activity.sendBroadcast(intent)

        try {
            activity.finish()
        } catch (e: Exception) {
            Log.e("aaa", "IAPcaw: exception finishing activity: " + e.message)
        }
    }

    /**
     * Returns the stored purchase state at once and starts a background query
     * that updates the stored value for later calls.
     */
    fun isUnlocked(context: Context): Boolean {
        // A new scope is made on each call and its Job is not returned, so the caller cannot
        // cancel this query.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                BillingManager.setup(context)
                // Only PURCHASED stores true; PENDING and any other state store false.
                when (BillingManager.getStateCached(
                    product
                )) {
                    BillingProduct.PurchaseState.NOT_PURCHASED -> markAsPurchased(
                        false,
                        context
                    )
                    BillingProduct.PurchaseState.PURCHASED -> markAsPurchased(
                        true,
                        context
                    )
                    BillingProduct.PurchaseState.PENDING -> markAsPurchased(
                        false,
                        context
                    )
                    else -> markAsPurchased(false, context)
                }
            } catch (e: Exception) {
                showError(context, e)
            }
        }
        // Reads the stored flag without waiting for the query launched above, so the result can
        // come from an earlier run.
        return PreferencesHandler.getInstance().isPurchased(product.productId)
    }

    fun requestProductDetails(activity: Activity, callback: ProductCallback): Job {
        // The returned Job lets the caller cancel; the callback is invoked on the main thread.
        return CoroutineScope(Dispatchers.IO).launch {
                log("getProductDetails(): START")
                try {
                    BillingManager.setup(activity)
                    val productDetails = product.updateFromDetails(BillingManager.fetchProduct(product))
                    withContext(Dispatchers.Main) { callback.onSuccess(productDetails) }
                } catch (e: Exception) {
                    log("--- getProductDetails(): FAIL, e = $e")
                    // A failure both shows a message (Activity only) and reaches callback.onError.
                    showError(activity, e)
                    withContext(Dispatchers.Main) { callback.onError(e) }
                }
                log("getProductDetails(): END")
            }
    }

    fun startUnlock(activity: Activity): Job {
        // Product details are fetched again before each purchase flow is launched.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                BillingManager.setup(activity)
                BillingManager.launchPurchase(
                    activity,
                    BillingManager.fetchProduct(product),
                    object : PurchaseCallback {
                        override suspend fun onSuccess(state: BillingProduct.PurchaseState) {
                            when (state) {
                                BillingProduct.PurchaseState.PURCHASED -> {
                                    // The flag is stored before unlock finishes the activity.
                                    markAsPurchased(true, activity)
                                    unlock(activity)
                                }

                                BillingProduct.PurchaseState.NOT_PURCHASED -> markAsPurchased(
                                    false,
                                    activity
                                )
                                // A pending purchase stores false; the empty else branch leaves
                                // the stored flag unchanged.
                                BillingProduct.PurchaseState.PENDING -> markAsPurchased(false, activity)
                                else -> {

                                }
                            }
                        }

                        override suspend fun onError(e: Exception) {
                            showError(activity, e)
                        }
                    })
            } catch (e: Exception) {
                // Catches failures from setup, the fetch or the launch; errors reported by the
                // purchase flow arrive through onError instead.
                showError(activity, e)
            }
        }
    }
}
