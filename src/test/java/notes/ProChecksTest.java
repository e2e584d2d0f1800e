/*
 * Walks one app through each source of PRO in turn. It changes package-manager state and
 * preferences, then asks AppUtils after each step.
 */
package notes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

/** PRO comes only from a stored purchase, a stored promo code or an unlock key signed like the app. */
@RunWith(RobolectricTestRunner.class)
public class ProChecksTest {

    private static final String KEY = "sk.beltaro.noteswidget.unlockkey";

    @Before
    public void setUp() throws Exception {
        // Drops the cached PreferencesHandler so that this test reads its own fresh preferences.
        TestState.reset();
    }

    @Test
    public void proOnlyFromAPurchaseAPromoCodeOrAnUnlockKeySignedLikeTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesHandler prefs = PreferencesHandler.getInstance();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        assertTrue(AppUtils.isTrial(app));

        // The app's own signature is set first, so the key package has something to match or to
        // differ from.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
        PackageInfo key = new PackageInfo();
        key.packageName = KEY;
        key.signatures = new Signature[] {new Signature("0c0d")};
        packages.installPackage(key);
        // A key package signed differently from the app still leaves the app in trial.
        assertTrue(AppUtils.isTrial(app));
        // Giving the key the app's signature turns PRO on. Removing the package turns it off
        // again.
        packages.getInternalMutablePackageInfo(KEY).signatures = new Signature[] {new Signature("0a0b")};
        assertTrue(AppUtils.isPro2(app));
        packages.deletePackage(KEY);
        assertFalse(AppUtils.isPro2(app));

        prefs.setPromoCode("entered");
        assertTrue(AppUtils.isPro2(app));
        // Clearing the promo code returns the app to trial, so each call checks anew rather than
        // keeping an earlier answer.
        prefs.setPromoCode(null);
        assertTrue(AppUtils.isTrial(app));

        // A stored purchase of nwr_unlock is enough on its own.
        prefs.setPurchased("nwr_unlock", true);
        assertTrue(AppUtils.isPro2(app));
    }
}
