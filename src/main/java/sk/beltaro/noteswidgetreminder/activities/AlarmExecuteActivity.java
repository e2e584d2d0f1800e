/*
 * Runs a reminder popup for one note, found by the creation timestamp in the launch intent.
 * onResume takes a wake lock and starts the alarm player and a countdown. The dismiss button, the
 * snooze button or the countdown running out each finish the activity, and the dismissed flag set
 * beforehand decides in finishAlarm whether to dismiss or snooze. Dismissing removes the alert and
 * snoozing reschedules it. Both stop playback, release the wake lock, cancel the notification on
 * Android Q and later, and send a data-change request to UpdateService.
 */
package sk.beltaro.noteswidgetreminder.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import res.AnimIds;
import res.AppIds;
import res.AppIntegers;
import res.AppLayouts;
import res.AppStrings;
import res.ArrayIds;

import sk.beltaro.noteswidgetreminder.datahandlers.AlarmScheduler;
import sk.beltaro.noteswidgetreminder.datahandlers.NotificationHelper;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.datahandlers.WakeLockHelper;
import sk.beltaro.noteswidgetreminder.model.AlarmPlayer;
import sk.beltaro.noteswidgetreminder.model.NotesItem;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

import notes.AppUtils;
import ui.MessageDisplayer;
import util.ColorUtil;

public class AlarmExecuteActivity extends Activity {

    private NotesItem note;

    private PreferencesHandler preferences;
    private Resources resources;
    private CountDownTimer countDownTimer;
    private AlarmPlayer player;

    /**
     * dismissed becomes true only through the dismiss button; snooze and timeout both leave it
     * false, so finishAlarm snoozes. timedOut marks the countdown path, so snoozeAlarm also posts
     * a summary notification.
     */
    private boolean dismissed = false;
    private boolean timedOut = false;
    /**
     * Read from preferences when the activity object is created; the snooze dialog may overwrite
     * it before finish.
     */
    private int snoozeMinutes = PreferencesHandler.getInstance().getAlarmSnoozeMinutes();

    private void dismissAlarm() {
        player.stop();
        // The alert is identified by the note's creation timestamp, the same key used to look the
        // note up in onCreate.
        preferences.removeAlert(this, note.getCreationTs());
        sendUpdateAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");

        WakeLockHelper.releaseWakeLock(this);

        if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            NotificationHelper.cancelNotification(this);
        }
    }


    private String[] loadStringArraySkipFirst(int resId) {
        String[] values = getResources().getStringArray(resId);
        List<String> entries = new ArrayList<>();
        Collections.addAll(entries, values);
        // Dropping index 0 shifts labels and values together, so dialog position i still pairs
        // label i with value i. An empty array makes remove(0) throw IndexOutOfBoundsException.
        entries.remove(0);
        return entries.toArray(new String[entries.size()]);
    }


    private void startCountdown() {
        player.start(this);
        final long alarmDuration = PreferencesHandler.getInstance().getAlarmDurationMillis();
        // The timer is created only once; later onResume calls with a stopped player restart
        // playback but keep the existing countdown.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(alarmDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    TextView countDownView = findViewById(AppIds.note_alarm_timer);
                    String pattern = resources.getString(AppStrings.autodismiss_in);
                    // Integer division floors to whole seconds; for example, 29,400 ms left shows
                    // 29.
                    String message = String.format(Locale.US, pattern, millisUntilFinished / 1000);
                    countDownView.setText(message);
                }

                @Override
                public void onFinish() {
                    // Timing out counts as a snooze, not a dismissal.
                    dismissed = false;
                    timedOut = true;
                    finish();
                }
            }.start();
        }
    }


    private void snoozeAlarm(int snoozeMinutes, NotesItem note) {
        player.stop();
        AlarmScheduler alertScheduler = new AlarmScheduler(this);
        alertScheduler.snoozeAlarm(note, snoozeMinutes);

        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            NotificationHelper.cancelNotification(this);
        }

        sendUpdateAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");

        WakeLockHelper.releaseWakeLock(this);

        try {
            // Only a timed-out alarm gets a summary notification for this single note; a snooze
            // chosen by the user does not.
            if (timedOut) {
                ArrayList<NotesItem> notes = new ArrayList<>();
                notes.add(note);
                NotificationHelper.showSummaryNotification(this, notes);
            }

            // Failures while building or showing the confirmation are swallowed, so the snooze
            // already scheduled above stands.
            String message = String.format(getString(AppStrings.snoozing_notes), snoozeMinutes);
            MessageDisplayer messageDisplayer = new MessageDisplayer(this);
            messageDisplayer.showMessage(message);
        } catch (Exception e) {
        }
    }


    private void finishAlarm() {
        if (dismissed) {
            dismissAlarm();
        } else {
            snoozeAlarm(snoozeMinutes, note);
        }
    }


    public void sendUpdateAction(String updateAction) {
        Intent update = new Intent(this, UpdateService.class);
        update.setAction(updateAction);
        UpdateService.enqueueWork(this, update);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.alarm_popup);
        overridePendingTransition(AnimIds.popup_enter, AnimIds.popup_exit);

        Intent intent = getIntent();
        preferences = PreferencesHandler.getInstance();
        resources = getResources();

        // -1 is the fallback when the extra is missing. Finishing here, when no note or an
        // archived one is found, skips onResume, so no player is created and onDestroy has nothing
        // to stop.
        note = preferences.findNoteByCreationTs(intent.getLongExtra(
                "BELTARO_NOTES_WIDGETNOTE_ID",
                -1
        ));
        if (note == null || note.isArchived()) {
            finish();
            return;
        }

        setTitle(getString(AppStrings.title_activity_alarm));
        setFinishOnTouchOutside(false);

        LinearLayout alarmLayout = findViewById(AppIds.note_alarm_layout);
        alarmLayout.setBackgroundColor(ColorUtil.blend(preferences.getBackgroundColor(), preferences.getTransparency()));

        final LinearLayout alarmBar = findViewById(AppIds.note_alarm_bar);
        // Priority indexes AppUtils.priorityColors, so it must stay within that array.
        final int backgroundColor = ContextCompat.getColor(this, AppUtils.priorityColors[note.getPriority()]);
        alarmBar.setBackgroundColor(backgroundColor);
        TextView alarmText = findViewById(AppIds.note_alarm_text);
        alarmText.setText(note.getContent());
        alarmText.setMaxLines(resources.getInteger(AppIntegers.alarm_max_lines));
        alarmText.setEllipsize(TextUtils.TruncateAt.END);
        alarmText.setTextColor(preferences.getTextColor2());

        TextView timerText = findViewById(AppIds.note_alarm_info);
        timerText.setVisibility(View.GONE);

        LinearLayout alarmLayout2 = findViewById(AppIds.note_layout2);
        alarmLayout2.setVisibility(View.GONE);
        LinearLayout alarmButtonLayout = findViewById(AppIds.note_alarm_buttons);
        alarmButtonLayout.setVisibility(View.GONE);

        Button alarmDismiss = findViewById(AppIds.note_alarm_dismiss);
        alarmDismiss.setText(getString(AppStrings.tapnote_dialog_dismiss));
        alarmDismiss.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        alarmDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissed = true;
                finish();
            }
        });

        Button alarmSnooze = findViewById(AppIds.note_alarm_snooze);
        alarmSnooze.setText(getString(AppStrings.tapnote_dialog_snooze));
        alarmSnooze.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        alarmSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissed = false;

                // With variable snooze, the dialog sets snoozeMinutes from the chosen value before
                // finishing; otherwise the preference value read at construction is used. The
                // dialog cannot be cancelled, so it closes only through a choice.
                if (PreferencesHandler.getInstance().isVariableSnooze()) {
                    final String[] alarmLabels = loadStringArraySkipFirst(ArrayIds.snooze_labels);

                    final String[] alarmValues = loadStringArraySkipFirst(ArrayIds.snooze_values);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AlarmExecuteActivity.this);
                    dialogBuilder.setTitle(getString(AppStrings.tapnote_dialog_snooze_dialog_title));
                    dialogBuilder.setItems(alarmLabels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Integer.valueOf throws NumberFormatException if the chosen value is
                            // not numeric.
                            snoozeMinutes = Integer.valueOf(alarmValues[i]);
                            finish();
                        }
                    });
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();
                } else {
                    finish();
                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            // When onStop saw isFinishing it already called finishAlarm; here finishAlarm runs
            // only if the player still reports playing. The player is then reset either way, and
            // any exception is swallowed so super.onDestroy still runs.
            synchronized (this) {
                if (player != null) {
                    if (player.isPlaying()) {
                        finishAlarm();
                    }
                    player.reset();
                }
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(AnimIds.popup_enter, AnimIds.popup_exit);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The wake lock taken on each resume is released by dismissAlarm or snoozeAlarm.
        WakeLockHelper.acquireWakeLock(this);

        if (player == null) {
            player = new AlarmPlayer(this);
        }

        if (!player.isPlaying()) {
            startCountdown();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a finishing activity resolves the alarm here; stopping for other reasons leaves it
        // to the playing check in onDestroy.
        if (isFinishing()) {
            finishAlarm();
        }
    }

}
