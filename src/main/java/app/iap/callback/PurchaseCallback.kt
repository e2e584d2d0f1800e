package app.iap.callback

import app.iap.purchase.BillingProduct

/** Receives the outcome of a purchase flow started by BillingManager.launchPurchase. */
interface PurchaseCallback {
    suspend fun onSuccess(state: BillingProduct.PurchaseState)
    suspend fun onError(e: Exception)
}
