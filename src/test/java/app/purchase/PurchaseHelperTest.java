/*
 * Drives PurchaseHelper's unlock check, product-details request and purchase start against the
 * real billing client, which under Robolectric reports billing as unavailable. Each call either
 * answers at once or returns a coroutine Job. TestState.waitFor idles the main looper until the
 * job completes or the error toast is seen. Only then are the callback results, the toast and the
 * stored purchase flag checked.
 */
package app.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sk.beltaro.noteswidgetreminder.TestState.waitFor;

import android.app.Activity;
import android.os.Looper;
import app.iap.exceptions.ConnectionException;
import app.iap.purchase.BillingProduct;
import kotlinx.coroutines.Job;
import listeners.ProductCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

/** The unlock jobs through PurchaseHelper and the real billing client, which answers "unavailable". */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    private static final String SKU = "nwr_unlock";
    /**
     * Built and set up for each test, since JUnit creates a new instance for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void isUnlockedAnswersTheStoredFlagAndKeepsItWhileBillingIsUnavailable() throws Exception {
        PreferencesHandler.getInstance().setPurchased(SKU, true);
        // The stored flag alone makes isUnlocked answer true straight away. The billing error
        // arrives later, as a toast.
        assertTrue(PurchaseHelper.INSTANCE.isUnlocked(activity));
        waitFor(TestState::billingUnavailableShown);
        assertTrue(PreferencesHandler.getInstance().isPurchased(SKU));
    }

    @Test
    public void productDetailsEndInOnErrorOnTheMainThread() throws Exception {
        // One-element arrays let the anonymous callback hand values back to the test method.
        Exception[] error = new Exception[1];
        boolean[] onMain = new boolean[1];
        Job job = PurchaseHelper.INSTANCE.requestProductDetails(activity, new ProductCallback() {
            @Override
            public void onSuccess(BillingProduct product) {
                fail("details while billing is unavailable");
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
                // Records which thread the callback ran on: it is expected on the main looper.
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        waitFor(() -> job.isCompleted());
        assertTrue(error[0] instanceof ConnectionException);
        assertTrue(onMain[0]);
    }

    @Test
    public void buyFailsUnavailableShowsTheErrorAndMarksNothingPurchased() throws Exception {
        // Cleared first, so the final check shows that the failed purchase did not set the flag.
        PreferencesHandler.getInstance().setPurchased(SKU, false);
        Job job = PurchaseHelper.INSTANCE.startUnlock(activity);
        waitFor(() -> job.isCompleted());
        assertTrue(TestState.billingUnavailableShown());
        assertFalse(PreferencesHandler.getInstance().isPurchased(SKU));
        // A failed purchase must leave the activity open.
        assertFalse(activity.isFinishing());
    }
}
