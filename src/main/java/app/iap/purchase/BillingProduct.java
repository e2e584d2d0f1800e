/*
 * Models one billing product by id and type, fills its display name, description and price text
 * from fetched product details, and derives a purchase state either from purchase history records
 * or from current purchases. Equality and hashing use only the id and type, so changing the
 * display fields never changes how a product matches in sets or maps. Each state check logs its
 * result through BillingLogger, which prints only when logging is enabled.
 */
package app.iap.purchase;

import app.iap.log.BillingLogger;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class BillingProduct {
   public String name;
   public String description;
   public String offer;
   private final String productId;
   private final BillingProduct.ProductType productType;

   public BillingProduct(String productId, BillingProduct.ProductType productType) {
      this.productId = productId;
      this.productType = productType;
   }

   public final String getProductId() {
      return this.productId;
   }

   public final BillingProduct.ProductType getProductType() {
      return this.productType;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final void setDescription(String description) {
      this.description = description;
   }

   public final void setOffer(String offer) {
      this.offer = offer;
   }

   public final BillingProduct updateFromDetails(ProductDetails details) {
      this.setName(details.getName());
      // Replaces each space-plus-newline pair with a single space, so "Fast \nload" becomes "Fast
      // load"; a newline without a space before it is left in place.
      this.setDescription(details.getDescription().replace(" \n", " "));
      ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
      String offerText = null;
      if (offerDetails != null) {
         offerText = offerDetails.getFormattedPrice();
      }

      // Shows the fixed text "N/A" when the details carry no one-time offer or the offer's
      // formatted price is null.
      this.setOffer(offerText != null ? offerText : "N/A");
      return this;
   }

   /**
    * A null or empty list yields NOT_PURCHASED. Each element is cast to PurchaseHistoryRecord, and
    * the scan stops at the first record that lists this id with a token other than "null".
    */
   public final BillingProduct.PurchaseState checkFreshPurchaseState(List freshPurchases) {
      BillingProduct.PurchaseState state = BillingProduct.PurchaseState.NOT_PURCHASED;
      if (freshPurchases != null && !freshPurchases.isEmpty()) {
         for (Object item : freshPurchases) {
            PurchaseHistoryRecord record = (PurchaseHistoryRecord) item;
            boolean containsProduct = record.getProducts().contains(this.productId);
            // A record whose token is the text "null" does not count as a purchase.
            boolean isNullText = "null".equals(record.getPurchaseToken());
            if (containsProduct && !isNullText) {
               state = BillingProduct.PurchaseState.PURCHASED;
               break;
            }
         }
      }

      BillingLogger.INSTANCE.debug("------ checkStateOfFreshPurchase() END with result: " + state);
      return state;
   }

   /**
    * The list must be non-null and hold only Purchase objects, or the loop or the cast throws.
    * Every purchase is flattened into (product id, raw state) pairs before this product's id is
    * looked up.
    */
   public final BillingProduct.PurchaseState checkPurchaseState(List purchases) {
      List productStates = new ArrayList();
      for (Object item : purchases) {
         Purchase purchase = (Purchase) item;
         List products = purchase.getProducts();
         Collection pairs = new ArrayList(products.size());
         for (Object product : products) {
            pairs.add(new Pair((String) product, purchase.getPurchaseState()));
         }

         productStates.addAll(pairs);
      }

      // toMap keeps the last pair for a repeated key, so when two purchases list this id, the
      // later one in the list decides the state.
      Integer rawState = (Integer) MapsKt.toMap(productStates).get(this.productId);
      BillingProduct.PurchaseState state;
      // Raw purchase state 1 means purchased, 2 means pending.
      if (rawState == null || rawState.intValue() != 1) {
         if (rawState == null || rawState.intValue() != 2) {
            // Any other raw value, or no entry for this id, ends here; for example, a raw state of
            // 0 gives NOT_PURCHASED.
            state = BillingProduct.PurchaseState.NOT_PURCHASED;
         } else {
            state = BillingProduct.PurchaseState.PENDING;
         }
      } else {
         state = BillingProduct.PurchaseState.PURCHASED;
      }

      BillingLogger.INSTANCE.debug("--------- checkStateOfPurchase(): " + state);
      return state;
   }

   public int hashCode() {
      // Combines the same two fields that equals compares, so equal products always produce equal
      // hashes.
      return this.productId.hashCode() * 31 + this.productType.hashCode();
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BillingProduct)) {
         return false;
      } else {
         BillingProduct product = (BillingProduct)other;
         if (!Objects.equals(this.productId, product.productId)) {
            return false;
         } else {
            return this.productType == product.productType;
         }
      }
   }

   public String toString() {
      return "PRODUCT(id=" + this.productId + ", type=" + this.productType + ')';
   }

   public static enum PurchaseState {
      PURCHASED,
      NOT_PURCHASED,
      PENDING;
   }

   public static enum ProductType {
      /**
       * This is the only constant, and its label carries the type's string form "inapp".
       */
      INAPP("inapp");

      private final String label;

      private ProductType(String label) {
         this.label = label;
      }

      public final String getLabel() {
         return this.label;
      }
   }
}
