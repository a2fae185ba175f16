package xyz.oblafen.phywiz.calc.handlers

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

/**
 * Provides regional or locale based analysis of the user's location
 *
 */
object LocaleHandler {
    /**
     * @return the user's country code if it can be determined, null otherwise
     */
    private fun getCountryCode(url: String): String? = try {
        // openStream blocks on the network, which is why the caller launches this on the IO
        // dispatcher.
        val response = URL(url).openStream()
        val geoData = response.use { Json.decodeFromStream<GeoData>(it) }
        geoData.country
    } catch (e: Throwable) {
        // Any failure, including a response without a country field, is logged and returned as
        // null instead of thrown.
        AnalyticsHandler.logException(e)
        null
    }

    /**
     * Gets the user's country code and, if one was found, stores it in the `COUNTRY_CODE` preference
     */
    fun updateCountryPreference(preferencesHandler: PreferencesHandler) = CoroutineScope(IO).launch {
        // The lookup address is the "country_lookup_url" setting, so a run can point it elsewhere.
        val country = getCountryCode(preferencesHandler.preferences.getString("country_lookup_url", "https://api.country.is")!!)
        // When no code is found the stored preference keeps its previous value.
        country?.let {
            preferencesHandler.putString("COUNTRY_CODE", it)
        }
    }

    /**
     * Serializer class for the fetched data
     * @param ip the user's ip address
     * @param country the user's country code
     */
    @Serializable
    private data class GeoData(val ip: String, val country: String)
}
