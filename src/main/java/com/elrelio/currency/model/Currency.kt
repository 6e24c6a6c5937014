package com.elrelio.currency.model

/**
 * Holds a currency's code, display name, symbol and flag emoji.
 */
data class Currency(
    val code: String,
    val name: String,
    val symbol: String,
    val flag: String
)
