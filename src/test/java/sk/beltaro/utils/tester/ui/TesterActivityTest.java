/*
 * Opens TesterActivity over empty stored update and log lists. It checks both tabs' lists and
 * counters, then presses clear and types into the log filter. Finally it recreates the activity
 * and checks that both tabs come back with their values. The stores are read through the default
 * SharedPreferences, so the test seeds and inspects them there.
 */
package sk.beltaro.utils.tester.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ids.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class TesterActivityTest {

    @Test
    public void opensBothTabsShowsTheStoresClearEmptiesThemAndTypingRefiltersTheLog() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both lists are stored as "[]". Every list count and stat below should therefore be zero.
        prefs.edit().putString("updatesJsonList", "[]").putString("logJsonList", "[]").commit();

        ActivityController<TesterActivity> controller = Robolectric.buildActivity(TesterActivity.class,
                new Intent(app, TesterActivity.class)).setup();
        TesterActivity activity = controller.get();
        // The queue is drained after setup so posted work has filled both tabs before their views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(ViewIds.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Updates", tabs.getTabAt(0).getText().toString());
        assertEquals("Log", tabs.getTabAt(1).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(ViewIds.updatesList)).getCount());
        assertEquals(0, ((ListView) activity.findViewById(ViewIds.logList)).getCount());
        // With no updates recorded, the time stats read "0:00:00" and the scale reads "0.0%".
        assertEquals("0:00:00", text(activity, ViewIds.statLimit));
        assertEquals("0:00:00", text(activity, ViewIds.statElapsed));
        assertEquals("0.0%", text(activity, ViewIds.statScale));
        assertEquals("0", text(activity, ViewIds.logCountNone));
        assertEquals("0", text(activity, ViewIds.logCountDone));

        activity.findViewById(ViewIds.clearButton).performClick();
        // After clear, the updates key is removed while the log key remains with an empty string
        // value.
        assertFalse(prefs.contains("updatesJsonList"));
        assertEquals("", prefs.getString("logJsonList", null));

        TextView countActive = activity.findViewById(ViewIds.logCountActive);
        // The stale text proves the count below was written again when the filter text changed.
        countActive.setText("stale");
        ((EditText) activity.findViewById(ViewIds.logFilter)).setText("alarm");
        assertEquals("0", countActive.getText().toString());

        // Rotation: the fragment manager brings both tabs back.
        controller.recreate();
        // The posted work is drained again before the recreated activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(controller.get(), ViewIds.logCountNone));
        assertEquals("0.0%", text(controller.get(), ViewIds.statScale));
    }

    /**
     * Resolves the id on the given activity, so after recreate it reads the new instance's views.
     */
    private static String text(TesterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
