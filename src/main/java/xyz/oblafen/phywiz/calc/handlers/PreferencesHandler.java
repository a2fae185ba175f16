/*
 * Wraps a private SharedPreferences file with typed setters, counters and lists stored as JSON
 * through Gson, and derives app decisions from the stored values. Each list is read, changed in
 * memory and written back as one JSON string, and some keys get a size cap. A successful Remote
 * Config fetch copies values into the same preferences, where getPromotionType reads the alert and
 * discount windows.
 */
package xyz.oblafen.phywiz.calc.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PreferencesHandler
{
	private final SharedPreferences preferences;
	private final Gson gson;
	/**
	 * Filled only by getNextCard; isOfferAllowed reads it, so it must be loaded first.
	 */
	private List<Integer> dismissedCards;
	private FirebaseRemoteConfig remoteConfig;

	public PreferencesHandler(Context context)
	{
		preferences = context.getSharedPreferences("phywiz_preferences", Context.MODE_PRIVATE);
		gson = new Gson();
	}

	private void addIntToHistory(String key, int id)
	{
		List<Integer> ids = getIntList(key);

		// Only the recently used key is capped at 3 entries, newest first; other keys grow without
		// limit.
		switch (key)
		{
			case "recently_used_id":
				if (ids.contains(id))
					ids.remove(id);
				ids.add(0, id);
				ids = ids.subList(0, Math.min(3, ids.size()));
				break;
			default:
				ids.add(0, id);
				break;
		}
		putString(key, gson.toJson(ids));
	}

	private boolean isOfferAllowed(int offerId, boolean... conditions)
	{
		// A dismissed card is refused before any condition is checked; with no conditions, an
		// undismissed card is allowed.
		if (dismissedCards.contains(offerId))
			return false;
		for (boolean condition : conditions)
		{
			if (!condition) return false;
		}
		return true;
	}

	private void incrementInt(String key, int increment)
	{
		putInt(key, preferences.getInt(key, 0) + increment);
	}

	public void addLongToHistory(String key, long id)
	{
		List<Long> ids = getLongList(key);

		switch (key)
		{
			case "recently_used_id":
				// The long id is boxed here, so the list removes the matching value rather than an
				// index. For example, [7, 4, 9] plus 4 becomes [4, 7, 9], and a new id on a full
				// list drops the oldest.
				if (ids.contains(id))
					ids.remove(id);
				ids.add(0, id);
				ids = ids.subList(0, Math.min(3, ids.size()));
				break;
			default:
				ids.add(0, id);
				break;
		}
		putString(key, gson.toJson(ids));
	}

	public void addStringToHistory(String key, String value)
	{
		List<String> values = getStringList(key);

		switch (key)
		{
			case "search_history":
				// Trailing spaces are stripped, so "ohm  " and "ohm" count as the same search, and
				// a blank entry is not stored.
				while (value.endsWith(" "))
				{
					value = value.substring(0, value.length() - 1);
				}
				if (value.isEmpty()) return;
				if (values.contains(value))
				{
					values.remove(value);
				}
				values.add(0, value);
				// Search history keeps at most the 8 newest distinct entries.
				values = values.subList(0, Math.min(8, values.size()));
				break;
			default:
				values.add(0, value);
				break;
		}
		putString(key, gson.toJson(values));
	}

	public void dismissOnboardingCard(int id)
	{
		addIntToHistory("dismissed_onboarding_cards", id);
	}

	public void fetchRemoteConfig()
	{
		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
		remoteConfig.setConfigSettingsAsync(configSettings);
		// Minimum fetch interval in seconds, so a fetched result younger than 12 hours is reused.
		int cacheExpiration = 43200;
		remoteConfig.fetch(cacheExpiration)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void unused)
					{
						remoteConfig.activate();
						putLong("remote_alert_end_time", remoteConfig.getLong("remote_alert_end_time"));
						putString("remote_alert_content", remoteConfig.getString("remote_alert_content"));
						putString("contact_email", remoteConfig.getString("contact_email"));
						putLong("discount_end_time", remoteConfig.getLong("discount_end_time"));
						putString("discount_name", remoteConfig.getString("discount_name"));
					}
				});
	}

	public SharedPreferences getPreferences()
	{
		return preferences;
	}

	/**
	 * Returns the prompt to show: 4 pending free upgrade, 3 discount, 5 remote alert,
	 * 2 rating after a dismissal, 1 first rating prompt, -1 none.
	 */
	public int getPromotionType()
	{
		boolean isPremium = preferences.getBoolean("is_upgraded", false);
		if (!isPremium && getPreferences().getBoolean("pending_free_upgrade", false))
		{
			return 4;
		}
		long currentTimeMillis = System.currentTimeMillis();
		// A discount shows only inside its window, after any dismissal period ends and before the
		// stored end time; with neither key stored the end time is 0 and the check fails.
		if (
				!isPremium &&
						currentTimeMillis > preferences.getLong("discount_dismiss_end_time", 0)
						&& currentTimeMillis < preferences.getLong("discount_end_time", 0)
		)
		{
			return 3;
		}
		if (!isPremium &&
				currentTimeMillis > preferences.getLong("remote_alert_dismiss_end_time", 0)
						&& currentTimeMillis < preferences.getLong("remote_alert_end_time", 0)
		)
		{
			return 5;
		}
		// Rating is the only prompt premium users can get. After a dismissal it waits 4 days (code
		// 2). Otherwise code 1 needs more than a day since first launch, and a missing
		// first-launch time defaults to now, so 0 ms have passed and no prompt is given.
		long dismissedRatingTime = preferences.getLong("dismissed_rating_time", 0);
		if (!preferences.getBoolean("dismissed_rating_forever", false))
		{
			if (dismissedRatingTime > 0)
			{
				if (currentTimeMillis - dismissedRatingTime > TimeUnit.DAYS.toMillis(4))
				{
					return 2;
				}
			}
			else if (
					currentTimeMillis - preferences.getLong("first_launch_time", currentTimeMillis) > TimeUnit.DAYS.toMillis(1)
			)
			{
				return 1;
			}
		}
		return -1;
	}

	public Gson getGson()
	{
		return gson;
	}

	public List<Integer> getIntList(String key)
	{
		// A missing key reads as "[]", giving an empty list that callers modify and write back.
		return gson.fromJson(preferences.getString(key, "[]"), new TypeToken<List<Integer>>()
		{
		}.getType());
	}

	public List<Long> getLongList(String key)
	{
		return gson.fromJson(preferences.getString(key, "[]"), new TypeToken<List<Long>>()
		{
		}.getType());
	}

	/**
	 * Returns the onboarding card to show after the given one, or -1 if there is none.
	 */
	public int getNextCard(int id)
	{
		// Reloaded on every call, so dismissals made since the previous call are respected.
		dismissedCards = getIntList("dismissed_onboarding_cards");

		switch (id)
		{
			case 0:
				if (isOfferAllowed(1))
				{
					return 1;
				}
				break;
			case 1:
				if (isOfferAllowed(2))
				{
					return 2;
				}
				// Card 5 follows card 1 only when card 2 is dismissed and more than 3 solutions
				// were counted; card 6 follows card 2 by the same rule.
				if (isOfferAllowed(5, getPreferences().getInt("total_solutions_count", 0) > 3))
				{
					return 5;
				}
				break;
			case 2:
				if (isOfferAllowed(3))
				{
					return 3;
				}
				if (isOfferAllowed(6, getPreferences().getInt("total_solutions_count", 0) > 3))
				{
					return 6;
				}
				break;
			default:
				break;
		}
		return -1;
	}

	public List<String> getStringList(String key)
	{
		return gson.fromJson(preferences.getString(key, "[]"), new TypeToken<List<String>>()
		{
		}.getType());
	}

	public void incrementCounter(String key)
	{
		incrementInt(key, 1);
	}

	public void recordFirstLaunch()
	{
		putLong("first_launch_time", System.currentTimeMillis());
		putInt("app_version", 32);
	}

	public void putInt(String key, int value)
	{
		preferences.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value)
	{
		preferences.edit().putLong(key, value).apply();
	}

	public void putString(String key, String value)
	{
		preferences.edit().putString(key, value).apply();
	}

	public void putBoolean(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).apply();
	}
}
