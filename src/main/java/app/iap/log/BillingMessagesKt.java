/*
 * Picks readable text for a billing result: its debug message when that is non-empty, otherwise
 * the result's own toString().
 */
package app.iap.log;

import com.android.billingclient.api.BillingResult;

public abstract class BillingMessagesKt {
   public static final String debugMessage(BillingResult result) {
      String message = result.getDebugMessage();
      boolean isEmpty = message.length() == 0;

      if (!isEmpty) {
         return message;
      } else {
         return result.toString();
      }
   }
}
