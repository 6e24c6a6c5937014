package com.elrelio.currency.util

/**
 * A currency code starts with its country's two-letter code: JPY gives the flag of JP, made of two
 * regional indicator symbols.
 */
fun getCountryFlag(code: String): String =
    code.uppercase().take(2).map { Character.toChars(0x1F1E6 + (it - 'A')) }.joinToString("") { String(it) }
