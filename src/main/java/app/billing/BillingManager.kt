package app.billing

import android.app.Activity
import android.content.Context
import app.billing2.connectWithRetry
import app.billing2.connectionStateName
import app.billing2.handlePurchase
import app.billing2.queryPurchases
import app.coroutines.AppDispatchers
import app.iap.callback.PurchaseCallback
import app.iap.exceptions.FetchProductException
import app.iap.exceptions.PurchaseException
import app.iap.exceptions.PurchaseStateException
import app.iap.log.BillingLogger
import app.iap.log.BillingMessagesKt.debugMessage
import app.iap.purchase.BillingProduct
import app.iap.purchase.BillingProduct.PurchaseState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single shared billing entry point, and the listener registered on its own client, so purchase
 * outcomes started by launchPurchase come back through onPurchasesUpdated. setup must finish
 * before fetchProduct, getStateCached, getStateFresh or launchPurchase touch billingClient,
 * because that lateinit property is otherwise unassigned and reading it throws.
 */
internal object BillingManager : PurchasesUpdatedListener {

    /**
     * Assigned only by connect. setup replaces it when it is unset or CLOSED, and keeps the
     * existing instance in every other state.
     */
    private lateinit var billingClient : BillingClient
    /**
     * Set only by launchPurchase. Each launch overwrites the previous value, so purchase results
     * are delivered to the most recent caller. Reads are guarded with isInitialized because an
     * update can arrive before any launch.
     */
    private lateinit var callback : PurchaseCallback

    /**
     * Only builds the client with this object as its purchase listener and does not open a
     * connection. setup calls connectWithRetry afterwards for that.
     */
    private suspend fun connect(context : Context): Unit {

        withContext(AppDispatchers.background()) {

            billingClient = BillingClient.newBuilder(context)
                .setListener(this@BillingManager)
                .enablePendingPurchases()
                .build()
        }
    }

    /**
     * Invoked by the billing client with the outcome of a purchase flow. It never returns a value
     * to anyone; results reach the stored callback instead.
     */
    override fun onPurchasesUpdated(billingResult : BillingResult, purchases : List<Purchase>?): Unit {

        BillingLogger.debug("--- purchaseListener: START")

        // A new, unowned scope is created on every update so the listener returns at once. The
        // coroutine is not cancelled with any screen or caller.
        CoroutineScope(AppDispatchers.background()).launch {

            try {

                BillingLogger.verbose("------ purchaseListener: billing result = $billingResult, purchases = $purchases")

                // Code 0 is OK and code 1 is the user cancelling. An OK result with a null
                // purchase list fails both checks and ends in the UpdateFailed branch.
                if (billingResult.responseCode == 0 && purchases != null) {

                    purchases.forEach { purchase ->

                        val state = billingClient.handlePurchase(purchase = purchase)

                        // onSuccess runs once per purchase in the list, so a result carrying two
                        // purchases calls it twice. With no callback set, the handled state is
                        // simply dropped.
                        if (this@BillingManager::callback.isInitialized) {

                            callback.onSuccess(state)
                            BillingLogger.debug("--- purchaseListener: END with SUCCESS (state = $state)")
                        }
                    }

                } else if (billingResult.responseCode == 1) {

                    // purchase cancelled

                } else {

                    // Caught just below and passed to callback.onError. An exception from
                    // handlePurchase takes the same path and stops processing of the remaining
                    // purchases.
                    throw PurchaseException.UpdateFailed(debugMessage(billingResult))
                }

            } catch (e : Exception) {

                if (this@BillingManager::callback.isInitialized) {

                    callback.onError(e)
                    BillingLogger.error("--- purchaseListener(): END with FAIL, e = $e")
                }
            }
        }
    }

    /**
     * Asks for details of exactly one product and returns the entry whose id matches. A non-OK
     * response becomes QueryFailed; an OK response without a match becomes ProductNotFound. Both
     * are logged and thrown to the caller.
     */
    suspend fun fetchProduct(product : BillingProduct): ProductDetails =
        withContext(AppDispatchers.background()) {

            BillingLogger.debug("--- fetchProduct(): START")

            val resultUnwrapped = billingClient.queryProductDetails(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product.productId)
                            .setProductType(product.productType.label)
                            .build()
                        )
                    )
                    .build()
                )

            BillingLogger.verbose("------ fetchProduct(${product.productId}): $resultUnwrapped")

            if (resultUnwrapped.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                // The id is re-checked rather than taking the first entry. A null list or a list
                // holding only other ids yields null, which leads to ProductNotFound.
                val details = resultUnwrapped.productDetailsList?.firstOrNull { it.productId == product.productId }

                if (details != null) {

                    BillingLogger.debug("--- fetchProduct(): END with SUCCESS, details = ${details.productId}, ${details.title}")
                    details

                } else {

                    FetchProductException.ProductNotFound(productId = product.productId).let {

                        BillingLogger.error("--- fetchProduct(): END with FAIL: $it")
                        throw it
                    }
                }

            } else {

                FetchProductException.QueryFailed(message = debugMessage(resultUnwrapped.billingResult)).let {

                    BillingLogger.error("--- fetchProduct(): END with FAIL: $it}")
                    throw it
                }
            }
        }

    /**
     * Reads the purchases the client reports for the product's type and returns the state that
     * checkPurchaseState derives from that whole list. Any non-zero response code is thrown as
     * QueryFailed.
     */
    suspend fun getStateCached(product : BillingProduct): PurchaseState =
        withContext(AppDispatchers.background()) {

            BillingLogger.debug("--- getStateCached(): START")

            val resultUnwrapped = queryPurchases(
                billingClient = billingClient,
                productType = product.productType
            )

            BillingLogger.verbose("------ getStateCached(${product.productId}): $resultUnwrapped")

            if (resultUnwrapped.billingResult.responseCode == 0) {

                // Every purchase of this product type is passed to handlePurchase, not only ones
                // for this product, and the returned states are ignored here.
                resultUnwrapped.purchasesList.forEach { purchase ->

                    billingClient.handlePurchase(purchase = purchase)
                }

                val state = product.checkPurchaseState(resultUnwrapped.purchasesList)

                BillingLogger.debug("--- getStateCached(): END with SUCCESS, state = $state")
                state

            } else {

                PurchaseStateException.QueryFailed(message = debugMessage(resultUnwrapped.billingResult)).let {

                    BillingLogger.error("--- getStateCached(): END with FAIL, e = $it")
                    throw it
                }
            }
        }

    /**
     * Derives state from purchase history instead of current purchases. Code 12 (network error) is
     * thrown as NetworkError so callers can tell a connectivity failure apart from any other
     * non-zero code, which becomes QueryFailed.
     */
    suspend fun getStateFresh(product : BillingProduct): PurchaseState =
        withContext(AppDispatchers.background()) {

            BillingLogger.debug("--- getStateFresh(): START")

            val resultUnwrapped = billingClient.queryPurchaseHistory(
                QueryPurchaseHistoryParams.newBuilder()
                    .setProductType(product.productType.label)
                    .build()
            )

            BillingLogger.verbose("------ getStateFresh(${product.productId}): $resultUnwrapped")

            if (resultUnwrapped.billingResult.responseCode == 0) {

                val state = product.checkFreshPurchaseState(
                    resultUnwrapped.purchaseHistoryRecordList
                )

                BillingLogger.debug("--- getStateFresh(): END with SUCCESS, state = $state")
                state

            } else if (resultUnwrapped.billingResult.responseCode == 12) {

                PurchaseStateException.NetworkError(message = debugMessage(resultUnwrapped.billingResult)).let {

                    BillingLogger.error("--- getStateFresh(): END with FAIL, e = $it")
                    throw it
                }

            } else {

                PurchaseStateException.QueryFailed(message = debugMessage(resultUnwrapped.billingResult)).let {

                    BillingLogger.error("--- getStateFresh(): END with FAIL, e = $it")
                    throw it
                }
            }
        }

    /**
     * Starts the purchase UI synchronously on the calling thread. The purchase result is not
     * returned here.
     */
    fun launchPurchase(activity : Activity, productDetails : ProductDetails, callback : PurchaseCallback): Unit {

        BillingLogger.verbose("------ launchPurchase(): product = ${productDetails.productId}")

        // Stored before launching, so an update delivered for this flow already finds the
        // callback. If the launch fails, this callback stays stored while the exception is thrown
        // to the caller.
        this.callback = callback

        val result = billingClient.launchBillingFlow(
            activity,
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                )
                .build()
        )

        // OK only means the flow was shown; the purchase outcome arrives later through
        // onPurchasesUpdated.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {

            BillingLogger.debug("--- launchPurchase(): END with RESULT = ${result}")

        } else {

            PurchaseException.LaunchFailed(
                message = debugMessage(result)
            ).let {

                BillingLogger.error("--- launchPurchase(): END with FAIL: $it}")
                throw it
            }
        }
    }

    /**
     * Safe to call repeatedly: a usable client is reused, and a connection is attempted only when
     * the client is not ready.
     */
    suspend fun setup(context : Context,): Unit {

        withContext(AppDispatchers.background()) {

            BillingLogger.debug("--- setup(): START")

            // The first call finds it unset and builds one. A CLOSED client is rebuilt, while a
            // DISCONNECTED or CONNECTING one is kept.
            if (!this@BillingManager::billingClient.isInitialized || billingClient.connectionState == BillingClient.ConnectionState.CLOSED) {

                connect(context)

            } else {

                BillingLogger.verbose("------ setup(): billingClient already initialized")
            }

            // A client just built by connect is not ready yet, so a first setup always goes on to
            // connectWithRetry.
            if (billingClient.isReady) {

                BillingLogger.verbose("------ setup(): billingClient already ${billingClient.connectionStateName()}")

            } else {

                connectWithRetry(billingClient)
            }

            BillingLogger.debug("--- setup(): END")
        }
    }
}
