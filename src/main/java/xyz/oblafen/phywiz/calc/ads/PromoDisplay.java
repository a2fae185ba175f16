/*
 * Builds the title, images, text and tagged join link for one country's promo of one content type
 * by reading PromoRegistry once in the constructor. After that, each getter returns a fixed field.
 */
package xyz.oblafen.phywiz.calc.ads;

import kotlin.jvm.internal.Intrinsics;

public final class PromoDisplay {
   private final PromoRegistry.CountryPromoModel promoModel;
   private final String title;
   private final String taggedLink;
   private final String ctaText;
   private final int logoRes;
   private final String promoText;
   private final int imageRes;

   /**
    * Both lookups must hit. A country code absent from the registry, or a type missing from that
    * country's content map, fails the null check and throws, so check the code with
    * isSupportedCountry before construction.
    */
   public PromoDisplay(String countryCode, PromoRegistry.PromoContentType type) {
      Intrinsics.checkNotNullParameter(countryCode, "countryCode");
      Intrinsics.checkNotNullParameter(type, "type");
      Object model = PromoRegistry.INSTANCE.getCountries().get(countryCode);
      Intrinsics.checkNotNull(model);
      this.promoModel = (PromoRegistry.CountryPromoModel)model;
      this.title = this.promoModel.getTitle();
      // Join link carrying the associate tag
      StringBuilder link = new StringBuilder();
      link.append(this.promoModel.getPrimeStudentJoinLink());
      // Gives the join link followed by ?tag= and the associate id; the join link is assumed to
      // carry no query of its own.
      link.append("?tag=");
      link.append(this.promoModel.getAssociateId());
      this.taggedLink = link.toString();
      this.ctaText = this.promoModel.getCtaText();
      this.logoRes = this.promoModel.getLogo();
      Object content = this.promoModel.getPromoContentModels().get(type);
      Intrinsics.checkNotNull(content);
      this.promoText = ((PromoRegistry.PromoContentModel)content).getText();
      // Looks the same type up again; the map is unchanged between the two reads, so text and
      // image come from one content model.
      content = this.promoModel.getPromoContentModels().get(type);
      Intrinsics.checkNotNull(content);
      this.imageRes = ((PromoRegistry.PromoContentModel)content).getImageRes();
   }

   public final String getTaggedLink() {
      return this.taggedLink;
   }

   public final String getCtaText() {
      return this.ctaText;
   }

   public final int getImageRes() {
      return this.imageRes;
   }

   public final int getLogoRes() {
      return this.logoRes;
   }

   public final String getPromoText() {
      return this.promoText;
   }

   public final String getTitle() {
      return this.title;
   }
}
