/*
 * Wakes the device and keeps it awake while an alarm activity is shown. It pairs one static wake
 * lock, shared by both methods, with window flags that show the activity over the lock screen.
 * releaseWakeLock clears the field, so a second release does nothing.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

public abstract class WakeLockHelper {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Activity activity){
        if(wakeLock!=null) wakeLock.release(); // Making sure all previous lock was released

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
        // ON_AFTER_RELEASE keeps the screen lit briefly after release.
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "ACME_NOTES_WIDGET");

        // The lock is acquired with no timeout, so it stays held until releaseWakeLock.
        if(wakeLock!=null) wakeLock.acquire();

        try {
            Window window = activity.getWindow();
            if(window!=null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e){
            // Nothing to fall on such error
        }
    }

    public static void releaseWakeLock(Activity activity){
        if(wakeLock!=null) wakeLock.release();

        wakeLock = null;

    }

}
