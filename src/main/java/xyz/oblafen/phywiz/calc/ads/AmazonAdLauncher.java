/*
 * Implements AdAction by opening AmazonAdActivity with the country code and promo content type as
 * Intent extras. Loading needs no network, so the ad counts as ready at once. The listener is
 * optional and is told about loading and showing.
 */
package xyz.oblafen.phywiz.calc.ads;

import android.app.Activity;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import adsupport.AdAction;
import adsupport.AdListener;

public final class AmazonAdLauncher implements AdAction {
   private final Activity activity;
   private final String countryCode;
   private final PromoRegistry.PromoContentType promoContentType;
   private final AdListener listener;

   /**
    * listener may be null; the other three arguments fail fast on null.
    */
   public AmazonAdLauncher(Activity activity, String countryCode, PromoRegistry.PromoContentType promoContentType, AdListener listener) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(countryCode, "countryCode");
      Intrinsics.checkNotNullParameter(promoContentType, "promoContentType");
      this.activity = activity;
      this.countryCode = countryCode;
      this.promoContentType = promoContentType;
      this.listener = listener;
   }

   @Override
   public void show() {
      Intent intent = new Intent(this.activity, AmazonAdActivity.class);
      intent.putExtra("countryCode", this.countryCode);
      // The enum goes in as a Serializable extra, so the receiving activity has to read it back
      // under this key and cast it.
      intent.putExtra("promoContentType", this.promoContentType);
      this.activity.startActivity(intent);
      AdListener listener = this.listener;
      if (listener != null) {
         // Called as soon as startActivity returns, before the new activity is on screen.
         listener.onAdShown();
      }

   }

   @Override
   public boolean isLoaded() {
      return true;
   }

   @Override
   public void load() {
      // Nothing to fetch: the promo is local, so it is reported as loaded at once.
      AdListener listener = this.listener;
      if (listener != null) {
         listener.onAdLoaded();
      }

   }
}
