/*
 * A Robolectric test of UnlockActivity's dialog, which has a description, a buy button, a link to
 * an unlock-key store page and a cancel button. With billing reporting unavailable, the test waits
 * for that report once after opening and again after buying. It then checks that the dialog keeps
 * its own texts, that no purchase is recorded, that the app stays in trial, that the link opens
 * the store page, and that cancel dismisses the dialog and finishes the screen.
 */
package sk.beltaro.noteswidgetreminder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import notes.AppUtils;
import res.AppIds;
import res.AppStrings;
import sk.beltaro.noteswidgetreminder.R;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

/** The unlock screen with the real billing client, which answers "unavailable" (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /** Billing answers on Dispatchers.IO and reports back on the main looper as a toast. */
    private static void waitForBillingUnavailable() throws InterruptedException {
        TestState.waitFor(TestState::billingUnavailableShown);
        // Clearing toasts after each wait lets the second call wait for a new unavailable report
        // instead of finding the one already shown.
        ShadowToast.reset();
    }

    @Test
    public void theUnlockDialogKeepsItsTextsBuyEndsUnpaidAndCancelClosesTheScreen() throws Exception {
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // The dialog is shown during setup, so it is the latest alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView description = dialog.findViewById(AppIds.unlockDescription);
        Button buy = dialog.findViewById(AppIds.buyButton);
        // The product's details come back unavailable, so the dialog keeps its own texts.
        waitForBillingUnavailable();
        assertEquals(activity.getString(AppStrings.unlockDescription), description.getText().toString());
        assertEquals(activity.getString(R.string.buy_pro_title), buy.getText().toString());

        buy.performClick();
        waitForBillingUnavailable();
        // 'nwr_unlock' is the product checked for the purchase, and it stays unpaid after the
        // failed buy.
        assertFalse(PreferencesHandler.getInstance().isPurchased("nwr_unlock"));
        assertTrue(AppUtils.isTrial(activity));
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.findViewById(AppIds.unlockKeyLink).performClick();
        assertEquals("market://details?id=sk.beltaro.noteswidget.unlockkey",
                shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal and the finish posted by the negative button run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
