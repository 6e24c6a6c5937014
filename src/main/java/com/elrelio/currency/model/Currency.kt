/*
 * Holds a currency's code, name, symbol and flag, plus a fixed list of four currencies.
 */
package com.elrelio.currency.model

data class Currency(
    val code: String,
    val name: String,
    val symbol: String,
    val flag: String
)

/**
 * The dollar sign is escaped so that Kotlin does not read it as a string template.
 */
val currencies = listOf(
    Currency("USD", "US Dollar", "\$", "🇺🇸"),
    Currency("EUR", "Euro", "€", "🇪🇺"),
    Currency("GBP", "British Pound", "£", "🇬🇧"),
    Currency("ZAR", "South African Rand", "R", "🇿🇦")
)
