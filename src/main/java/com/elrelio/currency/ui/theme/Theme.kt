/*
 * Holds the font family the converter's texts use and a theme wrapper that hands content to
 * MaterialTheme with its default colors, typography and shapes.
 */
package com.elrelio.currency.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.elrelio.currency.R

/**
 * The converter's font, from res/font/poppins.ttf.
 */
val poppins = FontFamily(Font(R.font.poppins))

@Composable
fun CurrencyTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
