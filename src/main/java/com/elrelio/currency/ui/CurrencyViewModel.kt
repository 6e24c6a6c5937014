/*
 * Holds the converter's screen state as three StateFlows for rates, the currency list and the
 * color scheme, and keeps the user's choices in one private SharedPreferences file. Construction
 * restores the saved currency list, starts a coroutine that shows cached rates and then replaces
 * them with fetched ones, and restores the color scheme. Conversion reads whatever rates map is
 * current, so it returns 0.0 until rates arrive. Adding a currency saves the list and refetches
 * rates, while removing one only saves the list.
 */
package com.elrelio.currency.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elrelio.currency.data.ExchangeRateService
import com.elrelio.currency.model.ColorScheme
import com.elrelio.currency.model.Currency
import com.elrelio.currency.model.colorSchemes
import com.elrelio.currency.model.currencies
import com.elrelio.currency.util.getCountryFlag
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CurrencyViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val exchangeRateService = ExchangeRateService(application)
    private val prefs = application.getSharedPreferences("currency_prefs", Application.MODE_PRIVATE)

    private val _exchangeRates = MutableStateFlow<Map<String, Double>>(emptyMap())
    val exchangeRates: StateFlow<Map<String, Double>> = _exchangeRates.asStateFlow()

    private val _availableCurrencies = MutableStateFlow(currencies.toList())
    val availableCurrencies: StateFlow<List<Currency>> = _availableCurrencies.asStateFlow()

    private val _selectedColorScheme = MutableStateFlow(colorSchemes[0])
    val selectedColorScheme: StateFlow<ColorScheme> = _selectedColorScheme.asStateFlow()

    init {
        // Runs before the fetch below so that the fetch asks for rates for the restored list
        // rather than the built-in one.
        loadSavedCurrencies()
        loadCachedRatesThenFetch()
        loadColorScheme()
    }

    fun getLastFromCurrency(): Currency {
        val code = prefs.getString("last_from_currency", "USD") ?: "USD"
        return _availableCurrencies.value.find { it.code == code }
            ?: _availableCurrencies.value.first()
    }

    fun getLastToCurrency(): Currency {
        val code = prefs.getString("last_to_currency", "EUR") ?: "EUR"
        // The index-1 fallback needs at least two currencies in the list, and removeCurrency keeps
        // that many.
        return _availableCurrencies.value.find { it.code == code }
            ?: _availableCurrencies.value[1]
    }

    fun saveCurrencyPair(from: Currency, to: Currency) {
        prefs.edit()
            .putString("last_from_currency", from.code)
            .putString("last_to_currency", to.code)
            .apply()
    }

    private fun loadCachedRatesThenFetch() {
        viewModelScope.launch {
            // Load cached rates first
            val cachedRates = exchangeRateService.getCachedRates()
            if (cachedRates.isNotEmpty()) {
                // Cached rates are shown only if there are any, so an empty cache leaves the
                // previous map in place until the fetch returns.
                _exchangeRates.value = cachedRates
            }

            // Then fetch fresh rates
            val currencyCodes = _availableCurrencies.value.map { it.code }
            val freshRates = exchangeRateService.fetchExchangeRates(currencies = currencyCodes)
            _exchangeRates.value = freshRates
        }
    }

    /**
     * Rates are read as units per USD. For example, 10 USD with EUR at 0.9 gives 9.0, and 100 GBP
     * (0.8) to EUR (0.9) gives 100 / 0.8 * 0.9 = 112.5.
     */
    fun convert(amount: Double, from: Currency, to: Currency): Double {
        val rates = _exchangeRates.value
        if (rates.isEmpty()) return 0.0

        return if (from.code == "USD") {
            // A missing rate counts as 1.0 in the two USD cases, so the amount comes back
            // unchanged.
            amount * (rates[to.code] ?: 1.0)
        } else if (to.code == "USD") {
            amount / (rates[from.code] ?: 1.0)
        } else {
            // In a cross conversion, a missing rate on either side gives 0.0 instead.
            val fromRate = rates[from.code] ?: return 0.0
            val toRate = rates[to.code] ?: return 0.0
            amount / fromRate * toRate
        }
    }

    fun addCurrency(code: String) {
        val countryFlag = getCountryFlag(code)
        val newCurrency = Currency(
            code = code,
            name = code, // Simplified - could be enhanced with real currency names
            symbol = code,
            flag = countryFlag
        )

        // If the code is already in the list, the call returns without saving or fetching
        // anything.
        val currentList = _availableCurrencies.value.toMutableList()
        // Check if currency already exists
        if (currentList.any { it.code == code }) return

        currentList.add(newCurrency)
        _availableCurrencies.value = currentList
        // Saves first, then reloads cached and fresh rates for every code in the list, the new one
        // included.
        saveCurrencies(currentList)
        // Fetch rates for new currency
        loadCachedRatesThenFetch()
    }

    fun removeCurrency(currency: Currency) {
        // Don't allow removing if it's one of the last two currencies
        if (_availableCurrencies.value.size <= 2) return

        val currentList = _availableCurrencies.value.toMutableList()
        currentList.remove(currency)
        _availableCurrencies.value = currentList
        saveCurrencies(currentList)
    }

    private fun saveCurrencies(currencies: List<Currency>) {
        // Only codes are stored, and as a set, so the order of the list is not kept between
        // launches.
        val codes = currencies.map { it.code }.toSet()
        prefs.edit().putStringSet("custom_currencies", codes).apply()
    }

    private fun loadSavedCurrencies() {
        val saved = prefs.getStringSet("custom_currencies", null)
        if (saved != null) {
            // Codes not in the built-in list are rebuilt with the code itself as name and symbol.
            // An empty saved set leaves the built-in list in place.
            val loadedCurrencies = saved.mapNotNull { code ->
                // Try to find in hardcoded list first
                currencies.find { it.code == code } ?: Currency(
                    code = code,
                    name = code,
                    symbol = code,
                    flag = getCountryFlag(code)
                )
            }
            if (loadedCurrencies.isNotEmpty()) {
                _availableCurrencies.value = loadedCurrencies
            }
        }
    }

    private fun loadColorScheme() {
        val savedSchemeName = prefs.getString("color_scheme", colorSchemes[0].name)
        // A missing or unknown saved name falls back to the first scheme.
        val savedScheme = colorSchemes.find { it.name == savedSchemeName } ?: colorSchemes[0]
        _selectedColorScheme.value = savedScheme
    }

    fun setColorScheme(scheme: ColorScheme) {
        _selectedColorScheme.value = scheme
        prefs.edit().putString("color_scheme", scheme.name).apply()
    }
}
