/*
 * Plays the alarm tone and vibration for a fired reminder. The constructor reads the sound and
 * vibration choices from PreferencesHandler, then lets the ringer mode turn them off: silent
 * disables both and vibrate disables sound. start requests audio focus before playing a looping
 * tone and starts a repeating vibration. onAudioFocusChange pauses, ducks or resumes the tone as
 * other audio takes focus. stop halts the tone, gives up focus and cancels vibration. When
 * vibration is on, stop must follow start, because the Vibrator is fetched only in vibrate.
 */
package sk.beltaro.noteswidgetreminder.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

import notes.AppUtils;

public class AlarmPlayer implements AudioManager.OnAudioFocusChangeListener {


    private Vibrator vibrator;
    private MediaPlayer mMediaPlayer;
    private boolean vibro = true;
    private boolean sound = true;
    /**
     * start sets this flag and stop clears it, so it does not follow the media player's real
     * state.
     */
    private boolean isPlaying = false;
    private AudioFocusRequest mAudioFocus;
    private AudioManager audioManager;

    private PreferencesHandler prefHandler = PreferencesHandler.getInstance();

    public AlarmPlayer(Context context) {
        vibro = prefHandler.isAlarmTypeVibrate();
        sound = prefHandler.isAlarmTypeSound();
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                sound = false;
                vibro = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                sound = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                break;
        }
    }

    /**
     * Uses the AudioFocusRequest API from API 26 and the stream-based call before that. The
     * request stored in mAudioFocus is the one stop later abandons.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void playSound(Context context) {
        mMediaPlayer = new MediaPlayer();
        try {
            int result;
            if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
                AudioAttributes atrib = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                mAudioFocus = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(atrib)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(this)
                        .build();
                // Only an immediate AUDIOFOCUS_REQUEST_GRANTED starts playback below; a delayed
                // grant leaves the player prepared for onAudioFocusChange to start it.
                result = audioManager.requestAudioFocus(mAudioFocus);
            } else {
                result = audioManager.requestAudioFocus( this, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
            }
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                // An empty or missing stored melody falls back to the default alarm tone, then the
                // notification tone, then the ringtone. A stored value is used as given.
                String notifyUri = prefHandler.getAlarmMelody();
                Uri alert;
                if(notifyUri==null || notifyUri.isEmpty()) {
                    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    if (alert == null) {
                        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        if (alert == null) {
                            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        }
                    }
                } else {
                    alert = Uri.parse(notifyUri);
                }
                if (alert != null) {
                    try {
                        mMediaPlayer.setDataSource(context, alert);
                    } catch (IOException | SecurityException e) {
                        // A stored melody that can no longer be read falls back to the default
                        // alarm sound.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                    }
                    // If the alarm stream is muted, the player is never prepared or started, so
                    // the alarm stays silent while vibration still runs.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        // Looping keeps the tone going until stop or a loss of focus.
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.prepare();
                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            mMediaPlayer.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure here leaves the alarm silent; vibration still runs from start.
            System.out.println("OOPS");
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void vibrate(Context context) {
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        // Timings and amplitudes pair up: 0 ms off, 100 ms at full strength 255, 35 ms off, 400 ms
        // at full, then 1000 ms off, making a 1535 ms cycle.
        long[] pattern = { 0, 100, 35, 400, 1000 };
        int[] amplitudes = { 0, 255, 0, 255, 0 };

        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            // Repeat index 0 loops the whole cycle until stop calls vibrator.cancel. The older
            // call reads the same timings as alternating off and on.
            VibrationEffect vibe = VibrationEffect.createWaveform(pattern, amplitudes, 0);
            vibrator.vibrate(vibe);
        } else {
            vibrator.vibrate(pattern, 0);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // This branch is also reached after a delayed focus grant, and it then starts the
            // prepared but idle player. Volume returns to full after ducking. If a permanent loss
            // already released the player, it only creates a new unprepared player, so the tone
            // does not resume.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                try {
                    if (mMediaPlayer == null) {
                        mMediaPlayer = new MediaPlayer();
                    } else if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                } catch (IllegalStateException e) {
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                try {
                    if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                    mMediaPlayer.release();
                    // Setting the field to null is how the gain branch knows the player was
                    // released.
                    mMediaPlayer = null;
                } catch (IllegalStateException e) {

                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                try {
                    if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
                } catch (IllegalStateException e) {
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                try {
                    // Ducks to 10% volume; the gain branch sets it back to 1.0.
                    if (mMediaPlayer.isPlaying()) mMediaPlayer.setVolume(0.1f, 0.1f);
                } catch (IllegalStateException e) {

                }
                break;
        }

    }
    /**
     * Releases the player but keeps the reference, so a later stop meets a released player. The
     * exception this raises is caught and logged in stop.
     */
    public void reset() {
        if(sound && mMediaPlayer!=null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
    }
    /**
     * Sound and vibration start independently, and either one may have been turned off by
     * preferences or ringer mode.
     */
    public void start(Context context) {
        isPlaying = true;
        if(sound) {
            playSound(context);
        }

        if(vibro) {
            vibrate(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void stop() {
        isPlaying = false;
        try {
            if(sound && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
                // Passes the request built in playSound, since from API 26 focus is abandoned by
                // request rather than by listener.
                audioManager.abandonAudioFocusRequest(mAudioFocus);
            } else {
                audioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) { Log.e("ACME_NOTES_WIDGET", "ERR (catched): Media player already released!");}

        if(vibro) vibrator.cancel();
    }
}
