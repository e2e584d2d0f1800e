/*
 * Runs Play Billing calls in coroutines on the app's IO dispatcher, logging START/END markers. One
 * function returns the purchases for a product type; the other checks a purchase's state and hands
 * only purchased, unacknowledged purchases to handlePurchase2. Unspecified, pending and other
 * states throw PurchaseStateException, so callers must catch it.
 */
package app.billing2

import app.billing.RetryPolicy
import app.coroutines.AppDispatchers
import app.iap.log.BillingLogger
import app.iap.purchase.BillingProduct
import app.iap.exceptions.PurchaseStateException
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.withContext

/**
 * Queries the purchases of the given product type.
 *
 * Runs on the app's IO dispatcher.
 */
suspend fun queryPurchases(billingClient: BillingClient,  productType: BillingProduct.ProductType): PurchasesResult =
    withContext(AppDispatchers.io()) {
        BillingLogger.debug("------ queryPurchases(): START")

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType.label)
            .build()

        (billingClient.queryPurchasesAsync(params)).apply {
            BillingLogger.debug("------ queryPurchases(): END")
        }
    }



/**
 * Acknowledges a purchased, not yet acknowledged purchase; throws for
 * unspecified, pending and other purchase states.
 */
suspend fun BillingClient.handlePurchase(
    purchase: Purchase,
    backoffPolicy: RetryPolicy = RetryPolicy.EXPONENTIAL,
): BillingProduct.PurchaseState = withContext(AppDispatchers.io()) {

    BillingLogger.debug("------ handlePurchase(): START")

    if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
        BillingLogger.error("------ handlePurchase(): END (not doing anything, purchase state UNSPECIFIED)")
        throw PurchaseStateException("UNSPECIFIED_STATE")


    } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
        BillingLogger.error("------ handlePurchase(): END (not doing anything, purchase state PENDING)")
        throw PurchaseStateException("PENDING")


    } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
        // A purchase that is already acknowledged still counts as PURCHASED; it is returned
        // without calling handlePurchase2 again.
        if (purchase.isAcknowledged) {
            BillingLogger.warning("------ handlePurchase(): END (not doing anything, already acknowledged!)")
            BillingProduct.PurchaseState.PURCHASED
        } else {
            // The receiver client and backoffPolicy, which defaults to EXPONENTIAL, are passed on.
            // The state that handlePurchase2 returns becomes this function's result.
            handlePurchase2(this@handlePurchase, purchase, backoffPolicy)
        }

    } else {
        // Any state other than the three checked above ends up here.
        BillingLogger.error("------ handlePurchase(): END (not doing anything, purchase is not in PURCHASED state)")
        throw PurchaseStateException("OTHER")
    }
}
