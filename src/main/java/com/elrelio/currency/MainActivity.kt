/*
 * Entry activity that switches the window to edge-to-edge drawing and then hosts the Compose UI,
 * showing CurrencyScreen inside CurrencyTheme on a full-size Surface filled with the theme's
 * background colour.
 */
package com.elrelio.currency

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.elrelio.currency.ui.CurrencyScreen
import com.elrelio.currency.ui.theme.CurrencyTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled before setContent so the window is edge-to-edge before any content is composed.
        enableEdgeToEdge()
        setContent {
            CurrencyTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    CurrencyScreen()
                }
            }
        }
    }
}
