/*
 * Writes Android log lines under the tag "IAP" at four levels, but only after setEnabled(true);
 * one static flag gates every call, so any caller can silence or enable all output.
 */
package app.iap.log;

import android.util.Log;

public final class BillingLogger {
   public static final BillingLogger INSTANCE = new BillingLogger();
   /**
    * Starts false, so debug, error, verbose and warning print nothing until setEnabled(true) has
    * run.
    */
   private static boolean enabled;

   public static void debug(String message) {
      if (enabled) {
         Log.d("IAP", message);
      }
   }

   public static void error(String message) {
      if (enabled) {
         Log.e("IAP", message);
      }
   }

   public static void verbose(String message) {
      if (enabled) {
         Log.v("IAP", message);
      }
   }

   public static void warning(String message) {
      if (enabled) {
         Log.w("IAP", message);
      }
   }

   private BillingLogger() {
   }

   public static void setEnabled(boolean enable) {
      enabled = enable;
   }
}
