/*
 * getBroadcast and getActivity differ only in the mutability they add: mutable for broadcasts and
 * immutable for activities. create is the activity variant.
 */
package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntents with the mutability flag that Android 12+ asks for. Broadcasts stay mutable: the
 * widget list's template gets each row's fill-in intent merged into it.
 */
public final class PendingIntentFactory {

    private PendingIntentFactory() {
    }

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, withMutability(flags, true));
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, withMutability(flags, false));
    }

    public static PendingIntent create(Context context, int requestCode, Intent intent, int flags) {
        return getActivity(context, requestCode, intent, flags);
    }

    private static int withMutability(int flags, boolean mutable) {
        // Below Android 12, or when the caller already chose FLAG_IMMUTABLE or FLAG_MUTABLE, flags
        // pass through unchanged. Otherwise one flag is added; for example, FLAG_UPDATE_CURRENT
        // given to getActivity on Android 12 becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || (flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0) {
            return flags;
        }
        return flags | (mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
    }
}
