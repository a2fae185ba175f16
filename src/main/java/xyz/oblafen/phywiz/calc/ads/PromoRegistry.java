/*
 * Holds a fixed table of promotions keyed by country code, built once in the static initializer
 * and shared through the INSTANCE singleton. Each country maps to a CountryPromoModel with its
 * associate id, title, join link, call-to-action text and logo. It also carries a map from
 * PromoContentType to a PromoContentModel of image and text. PromoDisplay reads this table to
 * build what is shown, and isSupportedCountry answers whether a code has an entry. Both model
 * classes are value types whose equals, hashCode and toString cover all their fields.
 */
package xyz.oblafen.phywiz.calc.ads;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import xyz.oblafen.phywiz.calc.MenuRes;

public final class PromoRegistry {
   /**
    * Assigned before countries in the static block; the constructor is private, so this is the
    * only instance.
    */
   public static final PromoRegistry INSTANCE;
   private static final Map countries;
   public static final int MAX_PROMO_COUNT = 8;

   static {
      PromoRegistry instance = new PromoRegistry();
      INSTANCE = instance;
      // Sized for exactly two entries, GB and US; adding a country means growing this array and
      // filling the new slot, or mapOf receives a null pair.
      Pair[] countryEntries = new Pair[2];
      // The MenuRes ids are read while this class initializes, so the models keep the values they
      // hold at that moment.
      int logo = MenuRes.logoPrimeStudent;
      // The \n in the GB delivery text forces a line break wherever the text is shown as is.
      Pair delivery = TuplesKt.to(PromoRegistry.PromoContentType.DELIVERY, new PromoRegistry.PromoContentModel(MenuRes.iconDelivery, "Get unlimited One-Day Delivery on\nmillions of items"));
      Pair textbook = TuplesKt.to(PromoRegistry.PromoContentType.TEXTBOOK, new PromoRegistry.PromoContentModel(MenuRes.iconTextbook, "10% off thousands of textbooks"));
      Pair deals = TuplesKt.to(PromoRegistry.PromoContentType.DEALS, new PromoRegistry.PromoContentModel(MenuRes.iconDeals, "Save on stationery, nutrition, electronics and other university essentials"));
      // mapOf with several pairs keeps insertion order, here DELIVERY, TEXTBOOK, DEALS, and a
      // repeated key would keep only its last value.
      Map contentModels = MapsKt.mapOf(delivery, textbook, deals);
      countryEntries[0] = TuplesKt.to("GB", new PromoRegistry.CountryPromoModel("ASSOCIATE_ID_GB", "Start your 6-month trial", contentModels, "http://www.amazon.co.uk/joinstudent", "Try Prime Student", logo));
      logo = MenuRes.logoPrimeStudent;
      // US gets its own content map with the same three types but different texts, so each country
      // has to list every type that PromoDisplay may ask for.
      contentModels = MapsKt.mapOf(TuplesKt.to(PromoRegistry.PromoContentType.DELIVERY, new PromoRegistry.PromoContentModel(MenuRes.iconDelivery, "Same-Day, One-Day, and Two-Day Delivery on millions of items")), TuplesKt.to(PromoRegistry.PromoContentType.TEXTBOOK, new PromoRegistry.PromoContentModel(MenuRes.iconTextbook, "Snag special discounts on textbook and etextbook rentals")), TuplesKt.to(PromoRegistry.PromoContentType.DEALS, new PromoRegistry.PromoContentModel(MenuRes.iconDeals, "Enjoy Prime member deals, discounts at Whole Foods, and early access to Lightning Deals")));
      countryEntries[1] = TuplesKt.to("US", new PromoRegistry.CountryPromoModel("ASSOCIATE_ID_US", "Start your 6-month trial", contentModels, "https://www.amazon.com/gp/student/signup/info", "Try Prime Student", logo));
      countries = MapsKt.mapOf(countryEntries);
   }

   private PromoRegistry() {
   }

   /**
    * Returns the same map on every call; it is raw-typed, so callers cast its values to
    * CountryPromoModel, as PromoDisplay does.
    */
   public final Map getCountries() {
      return countries;
   }

   public final boolean isSupportedCountry(String countryCode) {
      Intrinsics.checkNotNullParameter(countryCode, "countryCode");
      // An exact, case-sensitive key match: GB and US return true, while gb or any other code
      // returns false.
      return ((Map)countries).keySet().contains(countryCode);
   }

   public static enum PromoContentType {
      DELIVERY,
      TEXTBOOK,
      DEALS
   }

   /**
    * Per-country promo settings; the constructor enforces that all five reference fields are
    * non-null.
    */
   public static final class CountryPromoModel {
      private final String associateId;
      private final String title;
      private final Map promoContentModels;
      private final String primeStudentJoinLink;
      private final String ctaText;
      private final int logo;

      public CountryPromoModel(String associateId, String title, Map promoContentModels, String primeStudentJoinLink, String ctaText, int logo) {
         Intrinsics.checkNotNullParameter(associateId, "associateId");
         Intrinsics.checkNotNullParameter(title, "title");
         Intrinsics.checkNotNullParameter(promoContentModels, "promoContentModels");
         Intrinsics.checkNotNullParameter(primeStudentJoinLink, "primeStudentJoinLink");
         Intrinsics.checkNotNullParameter(ctaText, "ctaText");
         this.associateId = associateId;
         this.title = title;
         this.promoContentModels = promoContentModels;
         this.primeStudentJoinLink = primeStudentJoinLink;
         this.ctaText = ctaText;
         this.logo = logo;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof PromoRegistry.CountryPromoModel)) {
            return false;
         } else {
            PromoRegistry.CountryPromoModel model = (PromoRegistry.CountryPromoModel)other;
            if (!Intrinsics.areEqual(this.associateId, model.associateId)) {
               return false;
            } else if (!Intrinsics.areEqual(this.title, model.title)) {
               return false;
            } else if (!Intrinsics.areEqual(this.promoContentModels, model.promoContentModels)) {
               return false;
            } else if (!Intrinsics.areEqual(this.primeStudentJoinLink, model.primeStudentJoinLink)) {
               return false;
            } else if (!Intrinsics.areEqual(this.ctaText, model.ctaText)) {
               return false;
            } else {
               return this.logo == model.logo;
            }
         }
      }

      public final String getAssociateId() {
         return this.associateId;
      }

      public final String getCtaText() {
         return this.ctaText;
      }

      public final int getLogo() {
         return this.logo;
      }

      public final String getPrimeStudentJoinLink() {
         return this.primeStudentJoinLink;
      }

      public final Map getPromoContentModels() {
         return this.promoContentModels;
      }

      public final String getTitle() {
         return this.title;
      }

      @Override
      public int hashCode() {
         // Folds the fields in declaration order, multiplying by 31 at each step with int overflow
         // wrapping, so models that are equal under equals get the same hash.
         return ((((this.associateId.hashCode() * 31 + this.title.hashCode()) * 31 + this.promoContentModels.hashCode()) * 31 + this.primeStudentJoinLink.hashCode()) * 31 + this.ctaText.hashCode()) * 31 + Integer.hashCode(this.logo);
      }

      @Override
      public String toString() {
         // Prints every field, including the associate id and join link, so the result carries the
         // tag used in links.
         StringBuilder builder = new StringBuilder();
         builder.append("Model(associateId=");
         builder.append(this.associateId);
         builder.append(", title=");
         builder.append(this.title);
         builder.append(", promoContentModels=");
         builder.append(this.promoContentModels);
         builder.append(", primeStudentJoinLink=");
         builder.append(this.primeStudentJoinLink);
         builder.append(", ctaText=");
         builder.append(this.ctaText);
         builder.append(", logo=");
         builder.append(this.logo);
         builder.append(")");
         return builder.toString();
      }
   }

   public static final class PromoContentModel {
      private final int imageRes;
      private final String text;

      public PromoContentModel(int imageRes, String text) {
         Intrinsics.checkNotNullParameter(text, "text");
         this.imageRes = imageRes;
         this.text = text;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof PromoRegistry.PromoContentModel)) {
            return false;
         } else {
            PromoRegistry.PromoContentModel model = (PromoRegistry.PromoContentModel)other;
            if (this.imageRes != model.imageRes) {
               return false;
            } else {
               return Intrinsics.areEqual(this.text, model.text);
            }
         }
      }

      public final int getImageRes() {
         return this.imageRes;
      }

      public final String getText() {
         return this.text;
      }

      @Override
      public int hashCode() {
         // Integer.hashCode returns the int itself, so for an image id of 2 and text "a" (hash 97)
         // the result is 2 * 31 + 97 = 159.
         return Integer.hashCode(this.imageRes) * 31 + this.text.hashCode();
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("PromoContentModel(image=");
         builder.append(this.imageRes);
         builder.append(", text=");
         builder.append(this.text);
         builder.append(")");
         return builder.toString();
      }
   }
}
