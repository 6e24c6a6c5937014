/*
 * Holds two composable lambdas as fields for callers to pass into slots: a result string drawn as
 * large white semibold Poppins text, and a dimmed settings icon.
 */
package com.elrelio.currency.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.elrelio.currency.ui.theme.poppins

object CurrencyScreenSlots {
    /**
     * The AnimatedContentScope receiver lets this serve directly as AnimatedContent's content
     * lambda, called with each target string.
     */
    internal val animatedResult: @Composable AnimatedContentScope.(String) -> Unit = { resultText: String ->
        Text(
            text = resultText,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontSize = 42.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = poppins
            ),
            color = Color.White,
            modifier = Modifier.graphicsLayer {
                // Alpha 0.99 leaves the text just short of opaque; scales of 1 keep its size.
                alpha = 0.99f
                scaleX = 1f
                scaleY = 1f
            }
        )
    }

    /**
     * At 70% alpha the icon reads dimmer than the white result text.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        // Settings button
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "Settings",
            tint = Color.White.copy(alpha = 0.7f)
        )
    }
}
