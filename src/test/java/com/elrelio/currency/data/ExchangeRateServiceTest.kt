/*
 * Checks how ExchangeRateService falls back to its cache when a request fails, against a stub
 * whose URL each test instance sets before the service is built.
 */
package com.elrelio.currency.data

import androidx.test.core.app.ApplicationProvider
import com.elrelio.currency.stubs.ExchangeRateStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExchangeRateServiceTest {
    /**
     * This initialiser runs before the service below is constructed, so the property already holds
     * this stub's URL.
     */
    private val stub = ExchangeRateStub().also { System.setProperty("exchange.api.url", it.url) }
    private val service = ExchangeRateService(ApplicationProvider.getApplicationContext())

    @Test
    fun fetchedRatesAreCachedAndServeWhenTheRequestFails() = runBlocking {
        stub.start()
        val rates = service.fetchExchangeRates(currencies = listOf("EUR", "JPY"))
        assertEquals(mapOf("EUR" to 0.92, "JPY" to 150.0), rates)
        assertEquals(rates, service.getCachedRates())
        stub.stop()
        // Once the stub is stopped the request fails, and the whole cached EUR and JPY map comes
        // back even though GBP was asked for.
        assertEquals(rates, service.fetchExchangeRates(currencies = listOf("GBP")))
    }

    @Test
    fun failedRequestWithNothingCachedGivesNoRates() = runBlocking {
        stub.start()
        stub.stop()
        // Starting then stopping closes the port, so the request fails, and with an empty cache
        // the result is an empty map.
        assertEquals(emptyMap<String, Double>(), service.fetchExchangeRates(currencies = listOf("EUR")))
    }
}
