package app.iap.log;

import com.android.billingclient.api.BillingResult;

public abstract class BillingMessagesKt {
   /**
    * Falls back to the whole result's toString when the debug message is empty.
    */
   public static final String debugMessage(BillingResult result) {
      String message = result.getDebugMessage();
      boolean isEmpty;
      if (message.length() == 0) {
         isEmpty = true;
      } else {
         isEmpty = false;
      }

      if (!isEmpty) {
         return message;
      } else {
         message = result.toString();
         return message;
      }
   }
}
