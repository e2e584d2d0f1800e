/*
 * Checks the summary behavior of two summary-showing MultiSelectListPreference classes, the
 * androidx one and the compat one, plus ListPreferenceSummaryCompat. Preferences are built without
 * attributes and filled in code.
 */
package sk.beltaro.utils.preferences.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.preference.MultiSelectListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import sk.beltaro.utils.preferences.androidx.MultiSelectListPreferenceSummary;

@RunWith(RobolectricTestRunner.class)
public class SummaryPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void multiSelectSummariesListSelectedLabelsInEntryOrderOrADash() {
        // Both multi-select classes must produce the same summaries.
        for (MultiSelectListPreference pref : Arrays.asList(
                new MultiSelectListPreferenceSummary(context, null),
                new MultiSelectListPreferenceSummaryCompat(context, null))) {
            pref.setEntries(new CharSequence[] {"Low", "Mid", "High"});
            pref.setEntryValues(new CharSequence[] {"l", "m", "h"});
            // The values are given as "h" then "l", but the summary follows entry order: "Low,
            // High".
            pref.setValues(new HashSet<>(Arrays.asList("h", "l")));
            assertEquals("Low, High", pref.getSummary().toString());
            // An empty selection shows "-" rather than an empty string.
            pref.setValues(Collections.<String>emptySet());
            assertEquals("-", pref.getSummary().toString());
        }
    }

    @Test
    public void listSummaryFallsBackToTenOnlyForTheSnoozeKey() {
        // With no value set, only the snooze key falls back to "10". Its summary then becomes that
        // entry's label, "10 minutes".
        ListPreferenceSummaryCompat snooze = list("keyAlarmSnooze");
        assertEquals("10 minutes", snooze.getSummary().toString());
        assertEquals("10", snooze.getValue());

        ListPreferenceSummaryCompat other = list("keyOther");
        assertEquals("-", other.getSummary().toString());
        // Any other key keeps a null value and shows "-".
        assertNull(other.getValue());
    }

    private ListPreferenceSummaryCompat list(String key) {
        ListPreferenceSummaryCompat pref = new ListPreferenceSummaryCompat(context, null);
        pref.setKey(key);
        pref.setEntries(new CharSequence[] {"5 minutes", "10 minutes"});
        pref.setEntryValues(new CharSequence[] {"5", "10"});
        return pref;
    }
}
