/*
 * Keeps settings-screen slot content as composable lambda fields: a white close icon, a hint for
 * entering a currency code, and an add icon.
 */
package com.elrelio.currency.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object SettingsScreenSlots {
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = Color.White
        )
    }

    internal val currencyCodePlaceholder: @Composable () -> Unit = {
        Text("Enter currency code (e.g., JPY)")
    }

    /**
     * The RowScope receiver fits slots whose content runs in a row, such as a Material3 Button's
     * content.
     */
    internal val addCurrencyIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add currency"
        )
    }
}
