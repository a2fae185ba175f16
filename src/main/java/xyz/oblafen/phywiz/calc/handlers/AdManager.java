/*
 * Chooses one ad provider per construction and exposes it through the getter. A stored country
 * code that passes a supported-country check and a random draw gets a launcher for a randomly
 * picked promo type. Otherwise the placement selects a rewarded or an interstitial ad.
 */
package xyz.oblafen.phywiz.calc.handlers;

import adnetwork.InterstitialAd;
import adnetwork.RewardedAd;
import adsupport.AdAction;
import adsupport.AdListener;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.random.Random;
import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.ads.AmazonAdLauncher;
import xyz.oblafen.phywiz.calc.ads.PromoRegistry;

public final class AdManager
{
	private final AdAction adProvider;
	private final BaseActivity activity;
	private final String countryCode;

	public AdManager(AdPlacement type, BaseActivity activity, AdListener listener)
	{
		this.activity = activity;
		// A missing country code (null) skips the promo path entirely.
		this.countryCode = activity.preferences.getPreferences().getString("COUNTRY_CODE", null);
		AdAction provider;
		if (countryCode != null && isCountryEligible(countryCode)) {
			PromoRegistry.PromoContentType promoContentType = ArraysKt.random(PromoRegistry.PromoContentType.values(), Random.Default);
			provider = new AmazonAdLauncher(this.activity, countryCode, promoContentType, listener);
		} else {
			// Any placement other than the two listed throws.
			switch (type) {
				default:
					throw new NoWhenBranchMatchedException();
				case UPGRADE_FRAGMENT:
					provider = new RewardedAd(this.activity, listener);
					break;
				case POST_SOLUTION:
					provider = new InterstitialAd(this.activity, listener);
					break;
			}
		}
		adProvider = provider;
	}

	private final boolean isCountryEligible(String countryCode) {
		// Eligible only for a supported country and a draw below 0.4, so about 40 in 100
		// constructions take the promo path.
		if (!PromoRegistry.INSTANCE.isSupportedCountry(countryCode) || Math.random() >= 0.4) {
			return false;
		}
		return true;
	}

	public final AdAction getAdProvider() {
		return adProvider;
	}

	public enum AdPlacement {
		UPGRADE_FRAGMENT,
		POST_SOLUTION
	}
}
