/*
 * Draws the settings panel from two CurrencyViewModel flows, the available currencies and the
 * selected color scheme, so every value the model emits redraws it. Taps go back to the model: a
 * scheme row calls setColorScheme, each delete button calls removeCurrency, and the add button
 * normalises the typed code and calls addCurrency. Only the code being typed is held here, in
 * remembered state that lasts across recompositions but is lost when the panel leaves composition.
 * The panel never hides itself; closing runs the caller's onDismiss.
 */
package com.elrelio.currency.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elrelio.currency.model.ColorScheme
import com.elrelio.currency.model.colorSchemes
import com.elrelio.currency.ui.theme.poppins

/**
 * Full-size panel drawn above the converter.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(model: CurrencyViewModel, onDismiss: () -> Unit) {
    // This draft is local to the panel and is cleared after every add attempt, including one that
    // adds nothing.
    var newCurrencyCode by remember { mutableStateOf("") }

    // collectAsState subscribes for as long as the panel is composed, so a currency added or
    // removed here shows once the model emits the new list.
    val availableCurrencies by model.availableCurrencies.collectAsState()
    // The same value drives the panel background, the white outline and the selected flag, so all
    // three change together on one emission.
    val selectedColorScheme by model.selectedColorScheme.collectAsState()

    // The empty pointerInput takes the taps that land on the panel, so none reach the converter.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brush = selectedColorScheme.gradient())
            .pointerInput(Unit) {}
    ) {
        // systemBarsPadding sits outside verticalScroll, so the scrolling area stops at the system
        // bars, while the 24 dp padding is inside it and scrolls with the rows. Without the
        // scroll, schemes and currencies past the screen height could not be reached.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The title's weight(1f) takes the free width and pushes the close button to the end
            // of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Settings",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = poppins,
                    modifier = Modifier.weight(1f)
                )
                // The panel takes no part in closing: onDismiss goes straight to the button, and
                // the caller decides to stop composing the panel.
                IconButton(
                    onClick = onDismiss,
                    content = SettingsScreenSlots.closeIcon
                )
            }

            // The selected scheme is outlined in white; a tap repaints both screens at once.
            colorSchemes.forEach { scheme ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            width = 2.dp,
                            color = if (scheme == selectedColorScheme) Color.White else Color.Transparent,
                            shape = RoundedCornerShape(12.dp)
                        )
                        .selectable(
                            selected = scheme == selectedColorScheme,
                            onClick = { model.setColorScheme(scheme) }
                        )
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each swatch is a 32 dp circle in its own scheme's gradient, so a row
                    // previews its colors while the background shows the selected scheme.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(
                                brush = scheme.gradient(),
                                shape = CircleShape
                            )
                    )
                    // The row's only text is the scheme name, which makes it the label a tap or
                    // test finds, such as "Midnight".
                    Text(text = scheme.name, color = Color.White, fontFamily = poppins)
                }
            }

            // The view model keeps at least two currencies, so a remove below that does nothing.
            availableCurrencies.forEach { currency ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label joins flag and code with one space, for example "🇯🇵 JPY";
                    // weight(1f) keeps the delete button at the row's end.
                    Text(
                        text = "${currency.flag} ${currency.code}",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontFamily = poppins,
                        modifier = Modifier.weight(1f)
                    )
                    // The button removes the currency of its own row, and its description carries
                    // the code, such as "Remove USD", so each button can be told apart.
                    IconButton(onClick = { model.removeCurrency(currency) }) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Remove ${currency.code}",
                            tint = Color.White
                        )
                    }
                }
            }

            // The field and button share the row; the field's weight takes the width the button
            // leaves. Pressing add with " jpy " sends "JPY" to addCurrency after trim and
            // uppercase, while a field of spaces trims to empty and sends nothing.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The colors keep text, border and placeholder white on any gradient, with
                // unfocused parts at 70% alpha; singleLine stops the field growing onto more
                // lines.
                OutlinedTextField(
                    value = newCurrencyCode,
                    onValueChange = { newCurrencyCode = it },
                    placeholder = SettingsScreenSlots.currencyCodePlaceholder,
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = Color.White,
                        unfocusedBorderColor = Color.White.copy(alpha = 0.7f),
                        focusedPlaceholderColor = Color.White.copy(alpha = 0.7f),
                        unfocusedPlaceholderColor = Color.White.copy(alpha = 0.7f)
                    )
                )
                // An empty field adds nothing; a duplicate code is ignored by the view model.
                Button(
                    onClick = {
                        val code = newCurrencyCode.trim().uppercase()
                        if (code.isNotEmpty()) model.addCurrency(code)
                        newCurrencyCode = ""
                    },
                    content = SettingsScreenSlots.addCurrencyIcon
                )
            }
        }
    }
}

// The panel and each scheme's swatch show the same start-to-end gradient as the converter.
private fun ColorScheme.gradient() = Brush.linearGradient(listOf(startColor, endColor))
