package com.elrelio.currency.model

import androidx.compose.ui.graphics.Color

/**
 * Pairs a display name with a start colour and an end colour.
 */
data class ColorScheme(
    val name: String,
    val startColor: Color,
    val endColor: Color
)
