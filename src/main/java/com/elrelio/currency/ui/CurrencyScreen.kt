/*
 * Shows a one-screen currency converter: an amount field, two currency pickers and an animated
 * result line, drawn over a gradient taken from the model's selected color scheme. Local Compose
 * state holds the typed amount, the chosen pair, the menu flags and the settings flag. Rates,
 * currency lists and the color scheme are collected from the view model's flows. The result text
 * is derived again from the amount, the pair and the rates through the model's convert whenever
 * one of them changes, and every pair change is written back through saveCurrencyPair.
 */
package com.elrelio.currency.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.with
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.elrelio.currency.ui.theme.poppins

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CurrencyScreen(model: CurrencyViewModel = viewModel()) {
    // Starts at "1" so a result shows before any typing; the string is parsed only when the result
    // is derived, so whatever the user enters is kept exactly as typed.
    var amount by remember { mutableStateOf("1") }
    // One-shot flag: once the initial "1" has been cleared it stays true, so typing "1" again and
    // refocusing does not empty the field a second time.
    var hasBeenCleared by remember { mutableStateOf(false) }
    // Read from the model only when this state is first created. Later changes to the saved pair do
    // not update the selection while this state is kept.
    var fromCurrency by remember { mutableStateOf(model.getLastFromCurrency()) }
    var toCurrency by remember { mutableStateOf(model.getLastToCurrency()) }
    // Each picker has its own expanded flag, so opening one menu leaves the other closed.
    var fromExpanded by remember { mutableStateOf(false) }
    var toExpanded by remember { mutableStateOf(false) }
    // Raised by the settings button and lowered only by the callback handed to SettingsScreen.
    var showSettings by remember { mutableStateOf(false) }
    
    // collectAsState recomposes the screen whenever the model emits a new currency list, rate map
    // or color scheme.
    val availableCurrencies by model.availableCurrencies.collectAsState()
    val exchangeRates by model.exchangeRates.collectAsState()
    val selectedColorScheme by model.selectedColorScheme.collectAsState()
    
    // Passed only to the amount field, so isFocused tracks that field's focus alone and not the
    // pickers'.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    val focusRequester = remember { FocusRequester() }
    
    // Keyed on Unit, so focus is requested once, when the screen enters composition; when it
    // lands, isFocused turns true and the clearing effect below empties the "1".
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    
    // Runs on first composition, which saves the loaded pair back, and again whenever either
    // currency changes. Choosing the currency that is already selected leaves the state equal, so
    // this effect does not rerun, but the click handler's own save still happens.
    LaunchedEffect(fromCurrency, toCurrency) {
        model.saveCurrencyPair(fromCurrency, toCurrency)
    }
    
    // Clear the initial "1" the first time the amount field gains focus
    LaunchedEffect(isFocused) {
        // All three checks must hold: focus present, not yet cleared, and text still exactly "1".
        // If the text is already "12" when focus first arrives, nothing is cleared and the flag
        // stays false.
        if (isFocused && !hasBeenCleared && amount == "1") {
            amount = ""
            hasBeenCleared = true
        }
    }
    
    // The remember keys rebuild the derived state whenever any input changes, so the text always
    // matches the current amount, pair and rates.
    val displayText by remember(amount, fromCurrency, toCurrency, exchangeRates) {
        derivedStateOf {
            if (amount.isNotEmpty() && exchangeRates.isNotEmpty()) {
                try {
                    val convertedAmount = model.convert(
                        amount.toDouble(), fromCurrency, toCurrency
                    )
                    "${toCurrency.symbol} %.2f".format(convertedAmount)
                } catch (e: NumberFormatException) {
                    "Invalid amount"
                }
            } else if (exchangeRates.isEmpty()) {
                "Loading rates..."
            } else {
                ""
            }
        }
    }
    
    // The default linearGradient offsets run the scheme's colors diagonally from top-left to
    // bottom-right. The settings button aligned to this box's bottom end adds the navigation bar's
    // bottom inset to its 16dp padding, so it sits above the system bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        selectedColorScheme.startColor,
                        selectedColorScheme.endColor
                    )
                )
            )
    ) {
        // spacedBy puts 24dp between every pair of children, on top of the Spacers' own heights.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {


            // With the column padding and spacing, the amount field starts 24 + 48 + 24 = 96dp
            // from the top.
            Spacer(modifier = Modifier.height(48.dp))
            
            // The Decimal keyboard only shapes the on-screen keys; any text is accepted unchanged,
            // and input that does not parse shows up as "Invalid amount" in the result. The
            // transparent border and container leave only white text on the gradient.
            OutlinedTextField(
                value = amount,                
                onValueChange = { amount = it },
                textStyle = LocalTextStyle.current.copy(
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = poppins,
                    textAlign = TextAlign.Center
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .animateContentSize(
                        animationSpec = spring(
                            dampingRatio = 0.5f,
                            stiffness = 200f
                        )
                    ),
                readOnly = false,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal
                ),
                singleLine = true,
                interactionSource = interactionSource,
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    containerColor = Color.Transparent
                )
            )
            
            // Both picker boxes carry weight 1f, so they split equally the width left after the
            // arrow and the two 16dp gaps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onExpandedChange receives the toggled value when the anchor is tapped; closing
                // by tapping outside goes through onDismissRequest instead.
                ExposedDropdownMenuBox(
                    expanded = fromExpanded,
                    onExpandedChange = { fromExpanded = it },
                    modifier = Modifier.weight(1f)
                ) {
                    // Read-only with an ignored onValueChange, this field only shows the flag and
                    // code and serves as the menu's anchor through menuAnchor.
                    OutlinedTextField(
                        value = "${fromCurrency.flag} ${fromCurrency.code}",                        
                        onValueChange = {},
                        textStyle = LocalTextStyle.current.copy(
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = poppins,
                            textAlign = TextAlign.Center
                        ),
                        modifier = Modifier.menuAnchor(),
                        readOnly = true,
                        colors = TextFieldDefaults.outlinedTextFieldColors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = Color.Transparent,
                            unfocusedBorderColor = Color.Transparent,
                            containerColor = Color.Transparent
                        )
                    )
                    ExposedDropdownMenu(
                        expanded = fromExpanded,
                        onDismissRequest = { fromExpanded = false }
                    ) {
                        // Every available currency is listed, including the one chosen in the
                        // other picker, so both sides can hold the same currency. Each click
                        // assigns fromCurrency before saving, so the save sees the new source
                        // together with the current target.
                        availableCurrencies.forEach { currency ->
                            DropdownMenuItem(
                                text = { 
                                    Text(
                                        text = "${currency.flag} ${currency.code}",                                                                  
                                        fontFamily = poppins,
                                        fontWeight = FontWeight.Normal
                                    )
                                },
                                onClick = {
                                    fromCurrency = currency
                                    fromExpanded = false
                                    model.saveCurrencyPair(fromCurrency, toCurrency)
                                }
                            )
                        }
                    }
                }
                
                // Fixed-width arrow between the two weighted boxes; it takes no part in the
                // selection.
                Text(
                    text = "→",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                
                // Mirrors the source picker, but its field, flag and menu read and write
                // toCurrency and toExpanded.
                ExposedDropdownMenuBox(
                    expanded = toExpanded,
                    onExpandedChange = { toExpanded = it },
                    modifier = Modifier.weight(1f)
                ) {
                    OutlinedTextField(
                        value = "${toCurrency.flag} ${toCurrency.code}",                        
                        onValueChange = {},
                        textStyle = LocalTextStyle.current.copy(
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Medium,
                                fontFamily = poppins,
                                textAlign = TextAlign.Center
                        ),
                        modifier = Modifier.menuAnchor(),
                        readOnly = true,
                        colors = TextFieldDefaults.outlinedTextFieldColors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = Color.Transparent,
                            unfocusedBorderColor = Color.Transparent,
                            containerColor = Color.Transparent
                        )
                    )
                    ExposedDropdownMenu(
                        expanded = toExpanded,
                        onDismissRequest = { toExpanded = false }
                    ) {
                        // The save in each click here runs after toCurrency is set, pairing the
                        // new target with the current source.
                        availableCurrencies.forEach { currency ->
                            DropdownMenuItem(
                                text = { 
                                    Text(
                                        text = "${currency.flag} ${currency.code}",                                        
                                        fontFamily = poppins,
                                        fontWeight = FontWeight.Normal
                                    )
                                },
                                onClick = {
                                    toCurrency = currency
                                    toExpanded = false
                                    model.saveCurrencyPair(fromCurrency, toCurrency)
                                }
                            )
                        }
                    }
                }
            }

            // Adds to the column spacing, so the gap above the result is 24 + 32 + 24 = 80dp.
            Spacer(modifier = Modifier.height(32.dp))

            // When displayText changes, the new text fades in while sliding up from 20 pixels
            // below over 200ms, and the old text fades out over the same 200ms.
            AnimatedContent(
                targetState = displayText,
                transitionSpec = {
                    (fadeIn(animationSpec = tween(200)) +
                     slideInVertically(animationSpec = tween(200)) { 20 }) with
                    fadeOut(animationSpec = tween(200))
                },
                content = CurrencyScreenSlots.animatedResult
            )
        }
        
        // Settings button in bottom right
        IconButton(
            onClick = { showSettings = true },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .padding(bottom = WindowInsets.navigationBars
                    .asPaddingValues()
                    .calculateBottomPadding()),
            content = CurrencyScreenSlots.settingsIcon
        )
    }
    
    // While the flag is true, SettingsScreen is composed with the same model; its second argument
    // is the only path that sets the flag back to false.
    if (showSettings) {
        SettingsScreen(
            model,
            { showSettings = false }
        )
    }
}
