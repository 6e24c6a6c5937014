@file:JvmName("CurrencyKt")

package com.elrelio.currency.model

/**
 * The dollar sign is escaped so Kotlin does not read it as a template.
 */
val currencies = listOf(
    Currency("USD", "US Dollar", "\$", "🇺🇸"),
    Currency("EUR", "Euro", "€", "🇪🇺"),
    Currency("GBP", "British Pound", "£", "🇬🇧"),
    Currency("ZAR", "South African Rand", "R", "🇿🇦")
)
