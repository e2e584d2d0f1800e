/*
 * Tests IntentReceiver's unlock handling. A buy action must open the unlock key's store page, and
 * the in-app purchase action must open UnlockActivity as a new task. A newly added package must
 * open UnlockActivity only when it is the unlock key and its first install and last update times
 * are equal. Each started activity is read once through nextStarted, so a null afterwards shows
 * that no further start happened.
 */
package sk.beltaro.noteswidgetreminder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import notes.AppUtils;
import sk.beltaro.noteswidgetreminder.TestState;
import sk.beltaro.noteswidgetreminder.activities.UnlockActivity;

/** IntentReceiver's unlock intents, as the widget, the purchase flow and the system send them. */
@RunWith(RobolectricTestRunner.class)
public class UnlockIntentsTest {

    /**
     * Package name of the unlock key app, used in the store link and as the package installKey
     * installs.
     */
    private static final String KEY = "sk.beltaro.noteswidget.unlockkey";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Idles the main looper so that posted starts take place, then removes and returns the next
     * started intent, or null if there is none.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers a PackageInfo with the given install and update times, then broadcasts
     * PACKAGE_ADDED with a "package:" URI for it.
     */
    private void installKey(String packageName, long firstInstall, long lastUpdate) {
        PackageInfo key = new PackageInfo();
        key.packageName = packageName;
        key.firstInstallTime = firstInstall;
        key.lastUpdateTime = lastUpdate;
        shadowOf(app.getPackageManager()).installPackage(key);
        // MyApplication registered IntentReceiver for these.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void buyProOpensTheUnlockKeysStorePage() {
        new IntentReceiver().onReceive(app, new Intent("BELTARO_NOTES_WIDGETACTION_BUY_PRO"));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + KEY, store.getDataString());
    }

    @Test
    public void unlockFromTheStoreAndAFirstInstallOfTheUnlockKeyOpenUnlockActivity() {
        new IntentReceiver().onReceive(app, new Intent(AppUtils.actionUnlockFromIap));
        Intent unlock = nextStarted();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context outside an
        // activity, such as this receiver.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, unlock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(nextStarted());

        installKey("com.example.other", 5, 5);
        // A package other than the key opens nothing.
        assertNull(nextStarted());
        // An update of the key (install and update times differ) opens nothing.
        installKey(KEY, 5, 9);
        assertNull(nextStarted());
        // Equal install and update times, 7 and 7, mark a first install, which opens
        // UnlockActivity exactly once.
        installKey(KEY, 7, 7);
        assertEquals(UnlockActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }
}
