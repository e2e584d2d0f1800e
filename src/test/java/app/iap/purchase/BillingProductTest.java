/*
 * Checks how BillingProduct turns library purchases and history records into a PurchaseState for
 * its own product id. checkPurchaseState is fed purchases whose raw state is forced by an
 * override, plus one whose state comes from the library's own JSON parsing.
 * checkFreshPurchaseState is fed history records whose tokens differ, and a null list.
 */
package app.iap.purchase;

import static org.junit.Assert.assertEquals;

import app.iap.purchase.BillingProduct.PurchaseState;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingProductTest {
    private final BillingProduct product = new BillingProduct("nwr_unlock", BillingProduct.ProductType.INAPP);

    /** A purchase whose getPurchaseState() answers the given raw state. */
    private static Purchase purchase(String productId, int rawState) throws Exception {
        // The anonymous subclass overrides getPurchaseState and so bypasses the library's mapping
        // from the JSON purchaseState field. The raw value reaches BillingProduct unchanged.
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"t\"}", "") {
            @Override
            public int getPurchaseState() {
                return rawState;
            }
        };
    }

    @Test
    public void purchaseStateOneIsPurchasedTwoIsPendingElseNotPurchased() throws Exception {
        assertEquals(PurchaseState.PURCHASED, product.checkPurchaseState(Collections.singletonList(purchase("nwr_unlock", 1))));
        assertEquals(PurchaseState.PENDING, product.checkPurchaseState(Collections.singletonList(purchase("nwr_unlock", 2))));
        assertEquals(PurchaseState.NOT_PURCHASED, product.checkPurchaseState(Collections.singletonList(purchase("nwr_unlock", 0))));
        // A purchased state under a different product id does not count for nwr_unlock.
        assertEquals(PurchaseState.NOT_PURCHASED, product.checkPurchaseState(Collections.singletonList(purchase("other", 1))));
        // The library's own mapping: JSON purchaseState 4 is pending, 0 is purchased.
        assertEquals(PurchaseState.PENDING, product.checkPurchaseState(Collections.singletonList(
                new Purchase("{\"productId\":\"nwr_unlock\",\"purchaseState\":4}", ""))));
    }

    @Test
    public void freshRecordWithNullTokenDoesNotCount() throws Exception {
        // The token here is the four-letter text null, a JSON string, not a JSON null.
        PurchaseHistoryRecord nullToken = new PurchaseHistoryRecord("{\"productId\":\"nwr_unlock\",\"purchaseToken\":\"null\"}", "");
        PurchaseHistoryRecord realToken = new PurchaseHistoryRecord("{\"productId\":\"nwr_unlock\",\"purchaseToken\":\"t\"}", "");
        assertEquals(PurchaseState.NOT_PURCHASED, product.checkFreshPurchaseState(Collections.singletonList(nullToken)));
        // One record with a real token is enough, even when it follows a null-token record.
        assertEquals(PurchaseState.PURCHASED, product.checkFreshPurchaseState(Arrays.asList(nullToken, realToken)));
        // A null list answers NOT_PURCHASED rather than throwing.
        assertEquals(PurchaseState.NOT_PURCHASED, product.checkFreshPurchaseState(null));
    }
}
