package xyz.oblafen.phywiz.calc.handlers;

import kotlin.NoWhenBranchMatchedException;
import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.ads.AmazonAdLauncher;
import xyz.oblafen.phywiz.calc.ads.PromoRegistry;

public final class AdManager
{
	private final yb.d_2 adProvider;
	private final BaseActivity activity;
	private final String countryCode;

	/**
	 * A stored COUNTRY_CODE that is supported and passes a random draw gets AmazonAdLauncher;
	 * otherwise the placement chooses. The draw is made per instance, so the same placement can
	 * get either.
	 */
	public AdManager(AdPlacement type, BaseActivity activity, yb.e_2 listener)
	{
		this.activity = activity;
		this.countryCode = activity.preferences.getPreferences().getString("COUNTRY_CODE", null);
		yb.d_2 provider;
		if (countryCode != null && isCountryEligible(countryCode)) {
			PromoRegistry.PromoContentType promoContentType = (PromoRegistry.PromoContentType) pa.k_2.F(PromoRegistry.PromoContentType.values(), eb.c_2.i);
			provider = new AmazonAdLauncher(this.activity, countryCode, promoContentType, listener);
		} else {
			switch (type) {
				default:
					throw new NoWhenBranchMatchedException();
				case UPGRADE_FRAGMENT:
					provider = new yb.g_2(this.activity, listener);
					break;
				case POST_SOLUTION:
					provider = new yb.c_2(this.activity, listener);
					break;
			}
		}
		adProvider = provider;
	}

	private final boolean isCountryEligible(String str) {
		// Math.random() is below 0.4 about 40% of the time.
		if (!PromoRegistry.INSTANCE.isSupportedCountry(str) || Math.random() >= 0.4) {
			return false;
		}
		return true;
	}

	public final yb.d_2 getAdProvider() {
		return adProvider;
	}

	public enum AdPlacement {
		UPGRADE_FRAGMENT,
		POST_SOLUTION
	}
}
