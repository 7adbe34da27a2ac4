/*
 * Robolectric UI tests that drive MainActivity through the Compose test APIs. They seed readings
 * with BloodPressureRepository and check the results in storage, row texts, toasts and shadowed
 * dialogs. Seeding is followed by recreating the activity so the screen loads the saved list.
 * Pickers, document requests and content streams are answered through Robolectric shadows, and the
 * tall screen qualifier lets more of the lazy list compose at once, so nodes below the form can be
 * found.
 */
package com.example.bloodpressuretracker

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Each job of the app, done through MainActivity as a person does it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * older's note holds a comma and quotes to exercise CSV quoting on export; newer has an empty
     * note. The 07:30 and 20:00 times cover both AM and PM in row labels.
     */
    private val older = BloodPressureEntry("a", 120, 80, 70, "2025-03-01", "07:30", "Morning", "rest, \"calm\"", "2025-03-01T07:31Z")
    private val newer = BloodPressureEntry("b", 131, 85, 75, "2025-03-02", "20:00", "Evening", "", "2025-03-02T20:01Z")

    /**
     * Reads storage directly, bypassing the UI; runBlocking is needed because the repository calls
     * suspend.
     */
    private fun stored() = runBlocking { BloodPressureRepository(compose.activity).loadEntries() }

    private fun restartWith(vararg entries: BloodPressureEntry) {
        runBlocking { BloodPressureRepository(compose.activity).saveEntries(entries.toList()) }
        // Saving alone does not change the running screen; recreate makes the activity load the
        // saved list. With no arguments this call just restarts the activity.
        compose.activityRule.scenario.recreate()
        waitFor { rows().size == entries.size }
    }

    /** Also runs what the app posts to the main thread (Dispatchers.Main). */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(timeoutMillis = 10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Rows are found by their mmHg suffix and read from merged Text semantics, giving labels such
     * as Mar 2, 2025 8:00 PM, 131/85 mmHg.
     */
    private fun rows() = compose.onAllNodesWithText("mmHg", substring = true).fetchSemanticsNodes()
        .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * hasText also matches a field's label, so the label picks the field to type into.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    private fun answerPicker(dialog: DialogInterface) {
        (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the next document picker with [uri] and returns the picker's intent. */
    private fun answerDocumentPicker(uri: Uri): Intent {
        // Takes the intent the activity launched for a result and sends back RESULT_OK with uri as
        // its data, as a user picking that document would.
        val request = shadowOf(compose.activity).nextStartedActivityForResult.intent
        shadowOf(compose.activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        return request
    }

    @Test
    fun startListsStoredReadingsNewestFirst() {
        // Before any seeding, the pulse average shows -- because there are no readings.
        compose.onNodeWithText("Average pulse: --").assertExists()
        restartWith(older, newer)
        // Newest first: the Mar 2 reading is above Mar 1 even though it was seeded second.
        assertEquals(listOf("Mar 2, 2025 8:00 PM, 131/85 mmHg", "Mar 1, 2025 7:30 AM, 120/80 mmHg"), rows())
        compose.onNodeWithText("Readings: 2").assertExists()
    }

    @Test
    fun addReadingValidatesStoresAndStartsAfresh() {
        type("Diastolic", "80")
        // Diastolic is never retyped, so the saved 80 below shows that typed form input survives
        // this recreate.
        compose.activityRule.scenario.recreate()
        click("Save reading")
        // An empty systolic is rejected with a toast, and nothing is stored.
        assertEquals("Systolic must be between 40 and 300", ShadowToast.getTextOfLatestToast())
        assertTrue(stored().isEmpty())

        type("Systolic", "118")
        type("Pulse", "64")
        type("Notes", " after walk ")
        // DatePickerDialog months are zero-based, so (2025, 0, 5) is Jan 5.
        click("Date: ${LocalDate.now()}")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2025, 0, 5); answerPicker(this) }
        compose.onNodeWithText("Time:", substring = true).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(21, 15); answerPicker(this) }
        compose.onNodeWithText("Time of day:", substring = true).performClick()
        // Auto clears time of day, so the saved Evening is derived from 21:15.
        click("Auto")
        click("Save reading")

        waitFor { stored().isNotEmpty() }
        val saved = stored().single()
        assertEquals(listOf(118, 80, 64), listOf(saved.systolic, saved.diastolic, saved.pulse))
        // The surrounding spaces in the note are removed before it is stored.
        assertEquals(listOf("2025-01-05", "21:15", "Evening", "after walk"), listOf(saved.readingDate, saved.readingTime, saved.timeOfDay, saved.notes))
        assertEquals(listOf("Jan 5, 2025 9:15 PM, 118/80 mmHg"), rows())
        compose.onNodeWithText("Readings: 1").assertExists()
        // After saving, the form resets: the date is back to today and no field still holds 118.
        compose.onNodeWithText("Date: ${LocalDate.now()}").assertExists()
        compose.onNode(hasSetTextAction() and hasText("118")).assertDoesNotExist()
    }

    @Test
    fun useNowSetsTodaysDate() {
        // (2024, 5, 1) picks June 1 with zero-based months, which Use now then replaces with
        // today.
        click("Date: ${LocalDate.now()}")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 5, 1); answerPicker(this) }
        click("Date: 2024-06-01")
        click("Use now")
        compose.onNodeWithText("Date: ${LocalDate.now()}").assertExists()
    }

    @Test
    fun rowExpandsAndCollapses() {
        restartWith(older)
        click("120/80 mmHg")
        compose.onNodeWithText("Pulse: 70 bpm").assertExists()
        compose.onNodeWithText("Notes: rest, \"calm\"").assertExists()
        click("120/80 mmHg")
        compose.onNodeWithText("Pulse: 70 bpm").assertDoesNotExist()
    }

    @Test
    fun editReplacesTheReadingKeepingIdAndCreatedAt() {
        restartWith(older, newer)
        // Clicking the row expands it so its Edit button appears.
        click("120/80 mmHg")
        click("Edit")
        compose.onNode(hasSetTextAction() and hasText("Systolic")).apply { performTextClearance(); performTextInput("125") }
        click("Update reading")
        waitFor { stored().any { it.systolic == 125 } }
        // Only systolic changes, so id and createdAt are kept; storage lists newest first even
        // though seeding was older, newer. The button text returns to Save reading.
        assertEquals(listOf(newer, older.copy(systolic = 125)), stored())
        compose.onNodeWithText("Save reading").assertExists()
    }

    @Test
    fun deleteAsksThenRemoves() {
        restartWith(older, newer)
        click("120/80 mmHg")
        click("Delete")
        // The row's Delete only opens a confirmation dialog; Cancel keeps both rows.
        click("Cancel")
        assertEquals(2, rows().size)
        click("Delete")
        // hasAnyAncestor(isDialog()) picks the dialog's Delete button over the one in the row.
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        waitFor { stored().size == 1 }
        assertEquals(listOf(newer), stored())
        assertEquals(listOf("Mar 2, 2025 8:00 PM, 131/85 mmHg"), rows())
    }

    @Test
    fun summaryAveragesTheReadings() {
        restartWith(older, newer)
        // (120+131)/2 = 125.5, (80+85)/2 = 82.5 and (70+75)/2 = 72.5 are all shown without the
        // fraction, as 125 / 82 and 72.
        compose.onNodeWithText("Average blood pressure: 125 / 82").assertExists()
        compose.onNodeWithText("Average pulse: 72").assertExists()
    }

    @Test
    fun themeChoiceAppliesAndIsRemembered() {
        click("Options")
        // Dark is the mode selected on first start.
        click("Dark mode selected")
        click("Light mode")
        compose.onNodeWithText("Light mode selected").assertExists()
        // The choice is saved right away, and it still shows after the restart below.
        assertEquals(ThemeMode.LIGHT, AppSettingsRepository(compose.activity).loadThemeMode())
        restartWith()
        click("Options")
        compose.onNodeWithText("Light mode selected").assertExists()
    }

    @Test
    fun exportWritesThePickedDocument() {
        restartWith(older, newer)
        click("Range: All time")
        // Last 24 hours is counted from now, so the fixed 2025 readings fall outside it and Export
        // only shows a toast.
        click("Last 24 hours")
        click("Export")
        assertEquals("No readings in the selected range", ShadowToast.getTextOfLatestToast())
        click("Range: Last 24 hours")
        click("All time")
        // PDF is the default export type; CSV is chosen so the export produces bytes to check.
        click("Export type: PDF")
        click("CSV")
        click("Export")
        val uri = Uri.parse("content://documents/log.csv")
        val written = ByteArrayOutputStream()
        // The output stream is registered before the picker is answered, so the export's write
        // lands in written.
        shadowOf(compose.activity.contentResolver).registerOutputStream(uri, written)
        // The picker's suggested title is the prepared filename.
        assertEquals("blood-pressure-log.csv", answerDocumentPicker(uri).getStringExtra(Intent.EXTRA_TITLE))
        waitFor { ShadowToast.getTextOfLatestToast() == "Saved blood-pressure-log.csv" }
        // CSV import derives a new id and stamps the import time, so both are blanked before
        // comparing; the readings come back newest first.
        assertEquals(
            listOf(newer, older).map { it.copy(id = "", createdAt = "") },
            importEntriesFromText(written.toString()).map { it.copy(id = "", createdAt = "") }
        )
    }

    @Test
    fun printLoadsTheLogIntoAPrintJob() {
        click("Print")
        // Print with no readings only shows a toast.
        assertEquals("No readings in the selected range", ShadowToast.getTextOfLatestToast())
        restartWith(older, newer)
        click("Print")
        // With the default PDF type, Export also prints, so Print and Export create two print
        // WebViews; printWebViews is private and is read by reflection.
        click("Export")
        @Suppress("UNCHECKED_CAST")
        val webViews = MainActivity::class.java.getDeclaredField("printWebViews")
            .apply { isAccessible = true }.get(compose.activity) as List<WebView>
        assertEquals(2, webViews.size)
        val html = shadowOf(webViews[0]).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<strong>Total Entries:</strong> 2"))
        // newer's empty note renders as an empty last cell.
        assertTrue(html.contains("<tr><td>2025-03-02</td><td>20:00</td><td>Evening</td><td>131/85</td><td>75</td><td></td></tr>"))
        assertEquals(html, shadowOf(webViews[1]).lastLoadDataWithBaseURL.data)
        // Completes the page load so the activity's WebView client callbacks run.
        shadowOf(webViews[0]).performSuccessfulPageLoadClientCallbacks()
    }

    @Test
    fun importMergesThePickedDocument() {
        restartWith(older, newer)
        click("Options")
        click("Import readings")
        // third has a new id, while older with systolic 140 reuses id a and so replaces it.
        val third = newer.copy(id = "c", readingDate = "2025-03-03")
        val uri = Uri.parse("content://documents/log.json")
        val json = listOf(older.copy(systolic = 140), third).toJsonArray().toString(2)
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(json.toByteArray()))
        answerDocumentPicker(uri)
        // The toast counts all parsed readings (2), not only the new ones.
        waitFor { ShadowToast.getTextOfLatestToast() == "Imported 2 readings" }
        assertEquals(listOf(third, newer, older.copy(systolic = 140)), stored())
        assertEquals(listOf("Mar 3, 2025 8:00 PM, 131/85 mmHg", "Mar 2, 2025 8:00 PM, 131/85 mmHg", "Mar 1, 2025 7:30 AM, 140/80 mmHg"), rows())
    }
}
