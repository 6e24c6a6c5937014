/*
 * Checks CurrencyViewModel.convert on view models whose rates come only from the
 * shared-preferences cache, since no server answers. Rates are units per US dollar, and a cross
 * pair goes through USD.
 */
package com.elrelio.currency.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.elrelio.currency.model.Currency
import com.elrelio.currency.model.currencies
import com.elrelio.currency.stubs.ExchangeRateStub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrencyViewModelTest {
    private val application = ApplicationProvider.getApplicationContext<Application>()

    init {
        // No server answers, so each view model keeps what the cache holds.
        ExchangeRateStub().apply { start(); stop() }.also { System.setProperty("exchange.api.url", it.url) }
    }

    @Test
    fun convertRules() {
        val (usd, eur, gbp) = currencies
        val jpy = Currency("JPY", "JPY", "JPY", "🇯🇵")
        // Built before any rates are cached, this model converts USD to EUR as 0.0.
        assertEquals(0.0, CurrencyViewModel(application).convert(100.0, usd, eur), 0.0)

        // commit writes synchronously, so the model built next reads these rates.
        application.getSharedPreferences("exchange_rates", Application.MODE_PRIVATE).edit()
            .putString("cached_rates", """{"EUR":0.9,"JPY":150}""").commit()
        val model = CurrencyViewModel(application)
        assertEquals(90.0, model.convert(100.0, usd, eur), 1e-9)
        // 100 EUR at 0.9 per dollar is about 111.11 USD, and at 150 JPY per dollar that is about
        // 16666.67 JPY.
        assertEquals(100.0 / 0.9, model.convert(100.0, eur, usd), 1e-9)
        assertEquals(100.0 / 0.9 * 150, model.convert(100.0, eur, jpy), 1e-9)
        // GBP has no rate: a USD leg counts it as 1.0, a cross pair gives 0.0.
        assertEquals(100.0, model.convert(100.0, usd, gbp), 0.0)
        assertEquals(100.0, model.convert(100.0, gbp, usd), 0.0)
        assertEquals(0.0, model.convert(100.0, gbp, eur), 0.0)
    }
}
