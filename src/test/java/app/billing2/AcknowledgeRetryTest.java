/*
 * Runs the Kotlin suspend function handlePurchase2 against a scripted BillingClient and checks two
 * things: which exception class each acknowledge response code turns into, and how a RetryPolicy
 * repeats the call. The AckClient double answers call n with codes[n-1] and records a millisecond
 * timestamp for each call. acknowledge() installs a fresh script, clears the timestamps and blocks
 * on the coroutine, so the assertions read client.callTimes only after it returns. JUnit builds a
 * new test instance, and with it a new client, for each test.
 */
package app.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.billing.RetryPolicy;
import app.iap.exceptions.IrrecoverableException;
import app.iap.exceptions.ItemNotOwnedException;
import app.iap.exceptions.RecoverableException;
import app.iap.exceptions.UnknownBillingException;
import app.iap.purchase.BillingProduct.PurchaseState;
import com.android.billingclient.api.*;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Acknowledging a purchase through handlePurchase2: response codes to exceptions, and retry. */
@RunWith(RobolectricTestRunner.class)
public class AcknowledgeRetryTest {

    /** Test double: answers each acknowledge call with the next queued response code. */
    static class AckClient extends BillingClient {
        /**
         * Replaced wholesale by acknowledge(). A call beyond its length throws
         * ArrayIndexOutOfBoundsException inside the billing call instead of answering.
         */
        int[] codes;
        /**
         * Time of each call in milliseconds from System.nanoTime. Its size counts the calls, and
         * the difference between neighbours is the wait between attempts.
         */
        final List<Long> callTimes = new ArrayList<>();

        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            // The time is recorded before the code is read, so callTimes.size() - 1 is this call's
            // index: the first call answers codes[0].
            callTimes.add(System.nanoTime() / 1_000_000);
            // The listener is called synchronously, on the calling thread, before
            // acknowledgePurchase returns.
            l.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(codes[callTimes.size() - 1]).build());
        }
        /**
         * Always reports a connected, ready client. The stubs below return null or do nothing.
         */
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public boolean isReady() { return true; }
        @Override public BillingResult isFeatureSupported(String f) { return null; }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return null; }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return null; }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return null; }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {}
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {}
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {}
        @Override public void endConnection() {}
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) {}
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {}
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {}
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {}
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) {}
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) {}
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) {}
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) {}
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {}
        @Override public void startConnection(BillingClientStateListener l) {}
    }

    private final AckClient client = new AckClient();

    private PurchaseState acknowledge(RetryPolicy policy, int... codes) throws Exception {
        client.codes = codes;
        client.callTimes.clear();
        // A minimal purchase JSON with a product id and a token. The empty string is passed as the
        // signature.
        Purchase purchase = new Purchase("{\"productId\":\"nwr_unlock\",\"purchaseToken\":\"t\"}", "");
        // runBlocking bridges to the suspend function: the lambda hands its continuation to
        // handlePurchase2, and the result comes back as a PurchaseState.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> PurchaseKt.handlePurchase2(client, purchase, policy, cont));
    }

    @Test
    public void responseCodesMapToExceptions() {
        // Code 0 (OK in the library's BillingResponseCode) is absent, so every listed code must
        // fail even when answered only once.
        int[] codes = {8, 6, -1, 2, 3, -2, 5, 1, 7};
        Class<?>[] expected = {ItemNotOwnedException.class, RecoverableException.class, RecoverableException.class,
                RecoverableException.class, IrrecoverableException.class, IrrecoverableException.class,
                IrrecoverableException.class, UnknownBillingException.class, UnknownBillingException.class};
        for (int i = 0; i < codes.length; i++) {
            int code = codes[i];
            // With RetryPolicy(1, 0, 1) each code is answered once. The check compares getClass()
            // for equality, so a subclass of the expected exception fails it.
            Exception e = assertThrows(Exception.class, () -> acknowledge(new RetryPolicy(1, 0, 1), code));
            assertEquals("code " + code, expected[i], e.getClass());
        }
    }

    @Test
    public void retryStopsAtNonRetryableException() {
        // Code 3 fails as irrecoverable on the first call, so the queued 0 is never consumed and
        // only one call time is recorded.
        assertThrows(IrrecoverableException.class, () -> acknowledge(new RetryPolicy(4, 10, 2), 3, 0));
        assertEquals(1, client.callTimes.size());
    }

    @Test
    public void retryWaitsLongerEachTimeUntilSuccess() throws Exception {
        // Three failing codes and then 0. With (4, 100, 2) the fourth call succeeds, and the gaps
        // must be at least 100, 200 and 400 ms, that is 100 shifted left by 0, 1 and 2.
        assertEquals(PurchaseState.PURCHASED, acknowledge(new RetryPolicy(4, 100, 2), 6, -1, 2, 0));
        assertEquals(4, client.callTimes.size());
        for (int i = 1; i < 4; i++) {
            long waited = client.callTimes.get(i) - client.callTimes.get(i - 1);
            assertTrue("wait " + i + " was " + waited + " ms", waited >= 100L << (i - 1));
        }
    }

    @Test
    public void retryRethrowsTheLastFailure() {
        // Two failures with code 6, then code 8 on the third call. The exception thrown must come
        // from that last answer, not from the first.
        assertThrows(ItemNotOwnedException.class, () -> acknowledge(new RetryPolicy(3, 1, 1), 6, 6, 8));
        assertEquals(3, client.callTimes.size());
    }
}
