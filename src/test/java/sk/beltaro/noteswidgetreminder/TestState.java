package sk.beltaro.noteswidgetreminder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

/**
 * Robolectric keeps process-wide objects from one test to the next: each test starts them anew.
 * Also waits for the billing client's background answers.
 */
public final class TestState {

    private TestState() {
    }

    /** Lets PreferencesHandler and JobIntentService pick up this test's preferences and job scheduler. */
    public static void reset() throws Exception {
        Field instance = PreferencesHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The billing calls run on Dispatchers.IO and come back on the main looper: waits up to 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Whether the real billing client's "unavailable" answer was shown, as PurchaseHelper shows errors. */
    public static boolean billingUnavailableShown() {
        return ShadowToast.showedToast("app.iap.exceptions.ConnectionException: Billing service unavailable on device.");
    }
}
