/*
 * Checks and requests the runtime permissions and special access that reminders depend on.
 * hasBasicPermissions and requestBasicPermissions handle the account and storage permissions.
 * requestRequiredPermissions covers exact alarms and notification posting, and
 * requestFullScreenIntentPermission covers full-screen alarms. Runtime requests use request code
 * 111, so their results arrive in the caller's onRequestPermissionsResult. Exact-alarm and
 * full-screen access can only be granted on system settings screens, which these methods open.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import common.CommonStrings;
import notes.AppUtils;

public abstract class PermissionHelper {

    // Android 13 and newer never grant WRITE_EXTERNAL_STORAGE, so it is asked only below that.
    private static String[] BASIC_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[] {Manifest.permission.GET_ACCOUNTS}
            : new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static String[] EXACT_ALARM_PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.SCHEDULE_EXACT_ALARM};

    /**
     * This reads the app-wide notifications switch, not the permission itself, so notifications
     * turned off in settings also count as missing.
     */
    private static boolean notificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * Returns true below API 23, where permissions are granted at install, and also when activity
     * is null. Otherwise it returns false at the first basic permission not granted.
     */
    public static boolean hasBasicPermissions(Activity activity) {
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.M)
                && activity != null && BASIC_PERMISSIONS != null) {
            for (String permission : BASIC_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false only when a POST_NOTIFICATIONS request was launched, and the caller then waits
     * for the permission result. The exact-alarm dialog does not affect the return value.
     */
    public static boolean requestRequiredPermissions(Activity activity) {
        boolean result = true;

        List<String> remainingPermissions = new ArrayList();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // canScheduleExactAlarms exists from API 31. Without this access, the dialog points
            // the user to the settings screen that grants it.
            if (!((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                showExactAlarmDialog(activity);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!notificationsEnabled(activity)) {
                remainingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (!remainingPermissions.isEmpty()) {
            // The request is asynchronous, so its answer arrives later in the activity's
            // onRequestPermissionsResult with code 111.
            ActivityCompat.requestPermissions(activity, remainingPermissions.toArray(new String[0]), 111);
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * On API 34 and above, when full-screen access is missing, this opens the settings page for
     * this package and finishes the calling activity.
     */
    public static void requestFullScreenIntentPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (!canUseFullScreenIntent(activity)) {
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(settingsIntent);
                activity.finish();
            }
        }
    }

    /**
     * Because the request goes through a platform Fragment, the result is delivered to that
     * fragment's onRequestPermissionsResult.
     */
    public static void requestBasicPermissions(Fragment fragment) {
        fragment.requestPermissions(
                BASIC_PERMISSIONS,
                111);
    }

    /**
     * Below API 34 full-screen intents need no special access, so the method returns true.
     */
    private static boolean canUseFullScreenIntent(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            return true;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.canUseFullScreenIntent();
    }

    /**
     * OK opens the system screen that grants exact-alarm access to this package. Cancel only
     * dismisses the dialog.
     */
    private static void showExactAlarmDialog(Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialogBuilder.setTitle(CommonStrings.permissionTitle);
        alertDialogBuilder.setMessage("SCHEDULE_EXACT_ALARM permission is required to set exact alarms. Please grant the permission in the app settings.");
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
