package listeners;

import app.iap.purchase.BillingProduct;

/**
 * Receives the unlock product filled with its store details, or the error that prevented it.
 */
public interface ProductCallback {
    void onSuccess(BillingProduct product);

    void onError(Exception e);
}
