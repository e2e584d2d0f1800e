/*
 * Lets the user pick a date and time for a note's alarm, or clears the note's existing alert.
 * onCreate sets the layout and asks for notification permissions, while onResume loads the note
 * named by the launching intent and either cancels its alert and closes, or prepares the pickers
 * and the OK and Cancel buttons. The pickers share one Calendar that drives only the preview text;
 * OK reads the pickers again through computeAlarmTime and hands that time to AlarmScheduler. After
 * a successful schedule or a cancellation, a data-change action is queued on UpdateService before
 * the screen closes.
 */
package sk.beltaro.noteswidgetreminder.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import res.AnimIds;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import notes.AppUtils;

import sk.beltaro.noteswidgetreminder.datahandlers.AlarmScheduler;
import sk.beltaro.noteswidgetreminder.datahandlers.PermissionHelper;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

import ui.MessageDisplayer;

import notes.TimeUtils;

public class AlarmSetupActivity extends Activity {

    /**
     * Assigned in setupPickers; computeAlarmTime and saveAlarm read them, so they stay null until
     * onResume reaches setupPickers.
     */
    private TimePicker timePicker;
    private DatePicker datePicker;
    private TextView dateText;

    /**
     * Recreated on every onResume; the OK listener passes this instance to saveAlarm.
     */
    private AlarmScheduler alarmScheduler;
    private PreferencesHandler preferences;
    /**
     * Looked up by creation timestamp in onResume; the OK listener reads the field at click time,
     * so it uses the note loaded by the latest onResume.
     */
    private NotesItem note;

    /**
     * The full-screen-intent request only follows when requestRequiredPermissions returns true.
     */
    private void ensureNotificationPermission() {
        if (PermissionHelper.requestRequiredPermissions(this)) {
            PermissionHelper.requestFullScreenIntentPermission(this);
        }
    }

    /**
     * Starts from a Calendar of the current instant and overwrites the date, hour and minute with
     * the picker values. Example: at 10:15:42 with the pickers on today at 10:15, the result is
     * now plus 3000 ms, 10:15:45; with the pickers on 10:20, the seconds become 0 and the result
     * is 10:20:00.
     */
    private long computeAlarmTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, datePicker.getYear());
        c.set(Calendar.MONTH, datePicker.getMonth());
        c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        // getHour and getMinute exist from API 23 (M); older devices use the deprecated
        // getCurrentHour and getCurrentMinute.
        c.set(Calendar.HOUR_OF_DAY, AppUtils.isSdkAtLeast(Build.VERSION_CODES.M) ? timePicker.getHour() : timePicker.getCurrentHour());
        c.set(Calendar.MINUTE, AppUtils.isSdkAtLeast(Build.VERSION_CODES.M) ? timePicker.getMinute() : timePicker.getCurrentMinute());
        Calendar current = Calendar.getInstance();
        // Only year, day of year, hour and minute are compared, so any other picked minute,
        // earlier or later, goes to the else branch.
        boolean sameTime = current.get(Calendar.YEAR) == c.get(Calendar.YEAR) && current.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR) &&
                current.get(Calendar.HOUR_OF_DAY) == c.get(Calendar.HOUR_OF_DAY) && current.get(Calendar.MINUTE) == c.get(Calendar.MINUTE);
        // An alarm for the current minute fires a few seconds from now
        if (sameTime) {
            // setTimeInMillis replaces every field, but the picked values already equal the
            // current ones down to the minute.
            c.setTimeInMillis(TimeUtils.now() + (3 * 1000));
        } else {
            // Other times fire at the start of the picked minute.
            c.set(Calendar.SECOND, 0);
        }
        return c.getTimeInMillis();
    }

    /**
     * Each listener writes its own fields into the shared Calendar c, so the preview combines the
     * latest picked date with the latest picked time.
     */
    private void setupPickers(final NotesItem note, boolean use24hour) {
        datePicker = findViewById(AppIds.datePicker);
        timePicker = findViewById(AppIds.timePicker1);
        dateText = findViewById(AppIds.alarm_time_text);

        final Calendar c = Calendar.getInstance();

        // onResume passes true, so the picker shows 24-hour time.
        timePicker.setIs24HourView(use24hour);
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(c.get(Calendar.MINUTE));
        } else {
            //noinspection deprecation
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            //noinspection deprecation
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        }

        updateDateText(c);

        // init sets the starting date and registers the change listener in one call.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based like Calendar.MONTH, so they are copied without
                // adjustment.
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);

                updateDateText(c);
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour_24, int minutes) {
                // hour_24 is always 0 to 23, whatever the display mode, which matches HOUR_OF_DAY.
                c.set(Calendar.HOUR_OF_DAY, hour_24);
                c.set(Calendar.MINUTE, minutes);
                updateDateText(c);
            }
        });
    }

    /**
     * Focus is cleared first so that a value still being typed into a picker is taken in before
     * computeAlarmTime reads it. On failure the screen stays open and false is returned.
     */
    private boolean saveAlarm(AlarmScheduler alarmScheduler, NotesItem note) {
        timePicker.clearFocus();
        datePicker.clearFocus();
        boolean alarmSetSuccess = alarmScheduler.setAlarm(note, computeAlarmTime());
        if (alarmSetSuccess) {
            sendUpdateAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
            finish();
            return true;
        }

        return false;
    }

    /**
     * Formats the time with TimeUtils.FULL_FORMAT for the preview label.
     */
    private void updateDateText(Calendar c) {
        String dateTimePretty = TimeUtils.format(this, c.getTimeInMillis(), TimeUtils.FULL_FORMAT);
        dateText.setText(dateTimePretty);
    }

    /**
     * Hands the action to UpdateService through enqueueWork; the other activities use the same
     * helper.
     */
    public void sendUpdateAction(String action) {
        Intent updateIntent = new Intent(this, UpdateService.class);
        updateIntent.setAction(action);
        UpdateService.enqueueWork(this, updateIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.alarm_setup);
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
        // Runs once per creation, so the prompts don't reappear on each resume.
        ensureNotificationPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same transition animation when the activity leaves.
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }

    /**
     * Handles every request code alike; one denied entry in grantResults is enough to show the
     * error, and an empty array, which Android delivers when the request is interrupted, counts as
     * allowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allAllow = true;

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allAllow = false;
            }
        }

        if (!allAllow) {
            new MessageDisplayer(this).showError("You can not get alarm notifications, unless you grant a notification permission!");
        }
    }

    /**
     * All setup happens here, so it reruns each time the screen returns to the foreground,
     * resetting the pickers to the current time and replacing the listeners.
     */
    @Override
    protected void onResume() {
        super.onResume();
        alarmScheduler = new AlarmScheduler(this);

        preferences = PreferencesHandler.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra becomes -1 before the lookup; a null result is handled below.
            long noteId = intent.getLongExtra("BELTARO_NOTES_WIDGETNOTE_ID", -1);
            note = preferences.findNoteByCreationTs(noteId);
        } else {
            new MessageDisplayer(this).showError(getString(AppStrings.missing_intent_error));
            finish();
            return;
        }

        setTitle(getString(AppStrings.alarm_setup_title));
        // Touches outside the window don't close it, so the user has to choose OK or Cancel.
        setFinishOnTouchOutside(false);

        if (note == null) {
            new MessageDisplayer(this).showError(getString(AppStrings.note_not_found_error));
            finish();
            return;
        } else if (note.hasAlert()) {
            alarmScheduler.cancelAlarmFor(note);
            sendUpdateAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
            finish();
            return;
        }

        // true selects the 24-hour view.
        setupPickers(note, true);

        ((Button) findViewById(AppIds.cancelbutton)).setText(android.R.string.cancel);
        ((Button) findViewById(AppIds.cancelbutton))
                .setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        ((Button) findViewById(AppIds.okbutton)).setText(android.R.string.ok);
        ((Button) findViewById(AppIds.okbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of saveAlarm is ignored here; on failure the screen simply stays
                // open.
                saveAlarm(alarmScheduler, note);
            }
        });

    }

}
