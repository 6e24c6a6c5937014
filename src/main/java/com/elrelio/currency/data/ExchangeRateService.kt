/*
 * Fetches exchange rates from a web endpoint on the IO dispatcher and stores the rates from each
 * successful response in private SharedPreferences. getCachedRates parses that stored JSON back
 * into a code-to-rate map, returning an empty map when nothing is stored or it cannot be parsed.
 */
package com.elrelio.currency.data

import android.content.Context
import android.content.SharedPreferences
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ExchangeRateService(private val context: Context) {
    private val apiKey = "YOUR_API_KEY"
    /**
     * Can be overridden with the exchange.api.url system property; otherwise the built-in endpoint
     * is used.
     */
    private val baseUrl = System.getProperty("exchange.api.url", "https://api.freecurrencyapi.com/v1/latest")
    private val prefs: SharedPreferences = context.getSharedPreferences("exchange_rates", Context.MODE_PRIVATE)

    fun getCachedRates(): Map<String, Double> {
        val cachedJson = prefs.getString("cached_rates", null) ?: return emptyMap()
        return try {
            val jsonObject = JSONObject(cachedJson)
            jsonObject.keys().asSequence().associateWith { key ->
                jsonObject.getDouble(key)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }

    // Falls back to the cached rates when the request or parsing fails
    suspend fun fetchExchangeRates(
        base: String = "USD",
        currencies: List<String>
    ): Map<String, Double> = withContext(Dispatchers.IO) {
        try {
            val currenciesParam = currencies.joinToString(",")
            // Codes are joined with commas, e.g. base USD with [EUR, GBP] gives
            // base_currency=USD&currencies=EUR,GBP; nothing is URL-encoded.
            val urlString = "$baseUrl?apikey=$apiKey&base_currency=$base&currencies=$currenciesParam"

            val url = URL(urlString)
            val response = String(url.readBytes())
            val json = JSONObject(response)

            val rates = json.getJSONObject("data")
            // Only the data object is cached, the same shape that getCachedRates reads back.
            saveRatesToCache(rates.toString())

            rates.keys().asSequence().associateWith { key ->
                rates.getDouble(key)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Returns an empty map if no fetch has ever succeeded.
            getCachedRates()
        }
    }

    private fun saveRatesToCache(ratesJson: String) {
        prefs.edit().putString("cached_rates", ratesJson).apply()
    }
}
