/*
 * Acknowledges a Google Play purchase and maps the billing response code to a purchase state or a
 * typed exception, with retry around the whole step. queryPurchases only builds
 * AcknowledgePurchaseParams from the purchase token and sends them through the KTX suspending
 * acknowledgePurchase. acknowledgePurchaseInternal inspects the returned BillingResult.
 * handlePurchase2 hands that step to retry, which calls it again after failures until the policy's
 * tries run out or a thrown BaseException reports that it is not retryable.
 */
package app.billing2

import app.billing.RetryPolicy
import app.billing.retry
import app.iap.exceptions.IrrecoverableException
import app.iap.exceptions.ItemNotOwnedException
import app.iap.exceptions.RecoverableException
import app.iap.exceptions.UnknownBillingException
import app.iap.log.BillingLogger
import app.iap.log.BillingMessagesKt.debugMessage
import app.iap.purchase.BillingProduct.PurchaseState
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.acknowledgePurchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the acknowledgement for the purchase's token to the billing client.
 */
suspend fun queryPurchases(billingClient: BillingClient, purchase: Purchase) =
    queryPurchasesInternal(billingClient, purchase)
suspend fun acknowledgePurchase(billingClient: BillingClient, purchase: Purchase): PurchaseState =
    acknowledgePurchaseInternal(billingClient, purchase)
/**
 * Runs on the IO dispatcher and returns the BillingResult of the acknowledge call without reading
 * it; the caller interprets the response code.
 */
private suspend fun queryPurchasesInternal(billingClient: BillingClient, purchase: Purchase) = withContext(
    Dispatchers.IO) {
    val params = AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchase.purchaseToken)
        .build()
    billingClient.acknowledgePurchase(params)
}

private suspend fun acknowledgePurchaseInternal(billingClient: BillingClient, purchase: Purchase): PurchaseState {
    return withContext(Dispatchers.IO) {
        BillingLogger.debug("--------- acknowledge(): START")
        val billingResult = queryPurchases(billingClient, purchase) as BillingResult
        // Branches are tried in order, and any code not listed, such as USER_CANCELED or
        // ITEM_ALREADY_OWNED, falls to the else branch and becomes UnknownBillingException; only
        // OK yields a value, PURCHASED.
        when (billingResult.responseCode) {
            OK -> {
                BillingLogger.debug("--------- acknowledge(): END with SUCCESS")
                PurchaseState.PURCHASED
            }
            ITEM_NOT_OWNED -> {
                val message = debugMessage(billingResult)
                // This branch only logs and throws; whether the acknowledge is attempted again is
                // decided by retry and the exception's isRetryable flag.
                BillingLogger.error("------------ acknowledge(): ITEM_NOT_OWNED, refreshing stale cache...")
                throw ItemNotOwnedException(message)
            }
            in listOf(ERROR, SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE) -> {
                val message = debugMessage(billingResult)
                BillingLogger.error("--------- acknowledge(): END with recoverable FAIL")
                throw RecoverableException(message)
            }
            in listOf(BILLING_UNAVAILABLE, DEVELOPER_ERROR, FEATURE_NOT_SUPPORTED) -> {
                val message = debugMessage(billingResult)
                BillingLogger.error("--------- acknowledge(): END with irrecoverable FAIL")
                throw IrrecoverableException(message)
            }
            else -> {
                val message = debugMessage(billingResult)
                BillingLogger.error("--------- acknowledge(): END with unknown FAIL")
                throw UnknownBillingException(message)
            }
        }
    }
}

/**
 * Each layer switches to Dispatchers.IO itself, so this function and the acknowledge helpers can
 * be called from any dispatcher. The success log runs only after retry returns a state, and the
 * last failure is rethrown to the caller.
 */
suspend fun handlePurchase2(
    billingClient: BillingClient, purchase: Purchase, retryPolicy: RetryPolicy
): PurchaseState {
    return withContext(Dispatchers.IO) {
        return@withContext retry(retryPolicy, { acknowledgePurchase(billingClient, purchase) }).also {
            BillingLogger.debug("------ handlePurchase(): END with SUCCESS")
        }
    }
}
