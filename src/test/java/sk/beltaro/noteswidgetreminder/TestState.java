package sk.beltaro.noteswidgetreminder;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Map;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

/** Robolectric keeps process-wide objects from one test to the next: each test starts them anew. */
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
}
