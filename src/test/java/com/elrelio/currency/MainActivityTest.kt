/*
 * Runs MainActivity under Robolectric through the Compose test rule while an ExchangeRateStub on
 * localhost answers the rate requests. Each test builds its own stub and sets its URL as a system
 * property while the class is constructed; a test calls start() when it wants rates served, and
 * stopStub runs after it. The tests type amounts, pick currencies and change settings through the
 * UI. Persistence is checked by relaunching the activity, which brings a fresh view model that
 * must read the saved choices back.
 */
package com.elrelio.currency

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToLog
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.elrelio.currency.stubs.ExchangeRateStub
import com.elrelio.currency.ui.CurrencyViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own stub on its own free
     * port.
     */
    private val stub = ExchangeRateStub()

    init {
        // Property initialisers and init blocks run in declaration order, so the URL is set before
        // the rule below is created and before it launches the activity.
        System.setProperty("exchange.api.url", stub.url)
        // Robolectric makes a new Application for each test, but lifecycle keeps the first one in a
        // static factory, whose view models would read the first test's preferences.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * The rule launches MainActivity before each test and exposes composeRule.activity, which the
     * color scheme test uses to reach the view model.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    // Each test starts the stand-in; until then it holds the requests it gets.
    @After
    fun stopStub() = stub.stop()

    /**
     * Polls for up to 5000 ms until some node's text equals this string exactly, and throws if the
     * time runs out.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(5_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The converter's amount field is found as the node with a set-text action; replacement
     * overwrites whatever the previous call typed.
     */
    private fun enterAmount(text: String) = composeRule.onNode(hasSetTextAction()).performTextReplacement(text)

    // A new activity and view model, as at the next start of the app.
    private fun relaunch() {
        // Closing the scenario destroys the activity along with its view model, and the launch
        // below starts a new one as a fresh start would.
        composeRule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * The settings column scrolls, so a button may sit below the screen; performScrollTo brings it
     * into view before the click.
     */
    private fun clickInSettings(description: String) =
        composeRule.onNodeWithContentDescription(description).performScrollTo().performClick()

    @Test
    fun startShowsTheConverterAndLoadsRates() {
        // The amount field has focus at start and holds no text.
        composeRule.onNode(isFocused()).assertTextEquals("")
        composeRule.onNodeWithText("🇺🇸 USD").assertExists()
        composeRule.onNodeWithText("🇪🇺 EUR").assertExists()
        composeRule.onNodeWithContentDescription("Settings").assertExists()
        // The stand-in holds the start's request until it starts.
        composeRule.onNodeWithText("Loading rates...").assertExists()
        // Starting the stub serves the request it was holding, and the loading text then goes
        // away.
        stub.start()
        composeRule.waitUntil(5_000) {
            composeRule.onAllNodesWithText("Loading rates...").fetchSemanticsNodes().isEmpty()
        }
        // Writes the semantics tree to the log for inspection; it asserts nothing.
        composeRule.onRoot().printToLog("MainActivity")
    }

    @Test
    fun typedAmountIsConverted() {
        stub.start()
        enterAmount("100")
        // 100 USD at 0.92 EUR per dollar gives 92.00, shown after the euro sign.
        waitForText("€ 92.00")
        composeRule.onRoot().printToLog("MainActivity")
        enterAmount("abc")
        waitForText("Invalid amount")
        // Emptying the field clears both the error and the result, so no text containing "€" is
        // left.
        enterAmount("")
        composeRule.onAllNodesWithText("Invalid amount").assertCountEquals(0)
        composeRule.onAllNodesWithText("€", substring = true).assertCountEquals(0)
    }

    @Test
    fun pickedPairConvertsThroughUsdAndIsRestored() {
        stub.start()
        enterAmount("100")
        waitForText("€ 92.00")
        // Each pair of clicks opens a currency's menu and picks another, so the pair becomes GBP
        // to ZAR.
        composeRule.onNodeWithText("🇺🇸 USD").performClick()
        composeRule.onNodeWithText("🇬🇧 GBP").performClick()
        composeRule.onNodeWithText("🇪🇺 EUR").performClick()
        composeRule.onNodeWithText("🇿🇦 ZAR").performClick()
        // 100 GBP = 100 / 0.79 USD = 100 / 0.79 * 18.5 ZAR
        waitForText("R 2341.77")
        // The new activity must show the pair picked before the relaunch.
        relaunch()
        composeRule.onNodeWithText("🇬🇧 GBP").assertExists()
        composeRule.onNodeWithText("🇿🇦 ZAR").assertExists()
    }

    @Test
    fun settingsOpenAndClose() {
        stub.start()
        composeRule.onNodeWithContentDescription("Settings").performClick()
        composeRule.onNodeWithContentDescription("Close").performClick()
        // After Close, no node with that description remains, so the panel has left composition.
        composeRule.onNodeWithContentDescription("Close").assertDoesNotExist()
    }

    @Test
    fun pickedColorSchemeIsSelectedAndKept() {
        stub.start()
        composeRule.onNodeWithContentDescription("Settings").performClick()
        composeRule.onNodeWithText("Midnight").performClick()
        // ViewModelProvider on the same activity returns the instance the screen uses, so the test
        // reads the model's state directly.
        val model = ViewModelProvider(composeRule.activity)[CurrencyViewModel::class.java]
        assertEquals("Midnight", model.selectedColorScheme.value.name)
        composeRule.onNodeWithText("Midnight").assertIsSelected()
        relaunch()
        composeRule.onNodeWithContentDescription("Settings").performClick()
        composeRule.onNodeWithText("Midnight").assertIsSelected()
    }

    @Test
    fun addedCurrencyIsOfferedWithItsRateOnce() {
        stub.start()
        composeRule.onNodeWithContentDescription("Settings").performClick()
        // "jpy" is uppercased and added, "JPY" is then a duplicate, and " " trims to empty. The
        // field is found by its placeholder, which works only because each click clears the field.
        for (code in listOf("jpy", "JPY", " ")) {
            composeRule.onNode(hasText("Enter currency code (e.g., JPY)")).performScrollTo().performTextInput(code)
            clickInSettings("Add currency")
        }
        // Five remove buttons: the four starting currencies plus JPY.
        composeRule.onAllNodes(hasContentDescription("Remove", substring = true)).assertCountEquals(5)
        composeRule.onAllNodesWithText("🇯🇵 JPY").assertCountEquals(1)
        clickInSettings("Close")
        // This swaps the target EUR for JPY while the source stays USD.
        composeRule.onNodeWithText("🇪🇺 EUR").performClick()
        // The menu scrolls on this small screen: JPY is its fifth item.
        composeRule.onNodeWithText("🇯🇵 JPY").performScrollTo().performClick()
        enterAmount("100")
        // 100 USD at 150 JPY per dollar gives 15000.00.
        waitForText("JPY 15000.00")
    }

    @Test
    fun currenciesAreRemovedDownToTwoAndKept() {
        stub.start()
        composeRule.onNodeWithContentDescription("Settings").performClick()
        // After USD and EUR go, two currencies are left, so removing GBP leaves it in place.
        for (code in listOf("USD", "EUR", "GBP")) clickInSettings("Remove $code")
        composeRule.onAllNodes(hasContentDescription("Remove", substring = true)).assertCountEquals(2)
        relaunch()
        composeRule.onNodeWithContentDescription("Settings").performClick()
        composeRule.onAllNodes(hasContentDescription("Remove", substring = true)).assertCountEquals(2)
        composeRule.onNodeWithContentDescription("Remove GBP").assertExists()
        composeRule.onNodeWithContentDescription("Remove ZAR").assertExists()
    }
}
