/*
 * Defines a named pair of start and end colours, plus a fixed, ordered list of four such schemes.
 */
package com.elrelio.currency.model

import androidx.compose.ui.graphics.Color

data class ColorScheme(
    val name: String,
    val startColor: Color,
    val endColor: Color
)

/**
 * A top-level val is created once and shared by every caller, and it keeps the order written here.
 */
val colorSchemes = listOf(
    ColorScheme(
        name = "Ocean Blue",
        startColor = Color(0xFF6B8EFF),
        endColor = Color(0xFF5038ED)
    ),
    ColorScheme(
        name = "Midnight",
        startColor = Color(0xFF2C3E50),
        endColor = Color(0xFF3498DB)
    ),
    ColorScheme(
        name = "Royal Purple",
        startColor = Color(0xFF8E2DE2),
        endColor = Color(0xFF4A00E0)
    ),
    ColorScheme(
        name = "Deep Ocean",
        startColor = Color(0xFF1A2980),
        endColor = Color(0xFF26D0CE)
    )
)
