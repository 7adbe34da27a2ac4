/*
 * Tests the app's rules under Robolectric: form validation, converting a form to an entry, loading
 * stored entries from a JSON file, reading the theme setting, importing CSV and JSON text, and
 * filtering by export range. One valid form state is the baseline, and each case changes one field
 * with copy so that exactly one check fails. The storage and settings tests write raw data first
 * and then build a fresh repository, so each read goes through what was stored.
 */
package com.example.bloodpressuretracker

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.File
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the jobs rest on: validation, storage, settings, import and export ranges. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The sixth argument is empty, so toEntry must infer the time of day, and the notes are padded
     * with spaces so that trimming shows in the result.
     */
    private val form = BloodPressureFormState("120", "80", "70", "2025-03-01", "06:05", "", "  note  ")

    @Test
    fun validateChecksEachFieldInTurn() {
        assertNull(form.validate())
        // The values 300, 30 and 240 are accepted, which shows that the range limits are
        // inclusive.
        assertNull(form.copy(systolic = "300", diastolic = "30", pulse = "240").validate())
        assertEquals("Systolic must be between 40 and 300", form.copy(systolic = "39").validate())
        assertEquals("Diastolic must be between 30 and 200", form.copy(diastolic = "201").validate())
        // A pulse that is not a number fails with the same message as one out of range.
        assertEquals("Pulse must be between 20 and 240", form.copy(pulse = "x").validate())
        // February 30 is rejected, so the date must be a real calendar day and not just match a
        // pattern.
        assertEquals("Choose a valid date", form.copy(readingDate = "2025-02-30").validate())
        assertEquals("Choose a valid time", form.copy(readingTime = "25:00").validate())
    }

    @Test
    fun toEntryInfersTimeOfDayAndTrimsNotes() {
        // A time of 06:05 with no time of day given becomes Morning, and createdAt is passed
        // through unchanged.
        val entry = form.toEntry("id", "created")
        assertEquals(listOf("Morning", "note", "created"), listOf(entry.timeOfDay, entry.notes, entry.createdAt))
        assertEquals("Night", form.copy(readingTime = "23:59").toEntry("id", null).timeOfDay)
        // A time of day that is set explicitly is kept instead of the one inferred from the time.
        assertEquals("Evening", form.copy(timeOfDay = "Evening").toEntry("id", null).timeOfDay)
    }

    @Test
    fun loadEntriesSkipsBadRecordsAndUnreadableFiles() = runBlocking {
        val file = File(context.filesDir, "bp_tracker_entries_v1.json")
        val good = form.toEntry("good", "created")
        // The array holds one valid serialised entry, a bare number, and an object with systolic 0
        // and missing fields, and only the valid entry is loaded.
        file.writeText("[" + listOf(good).toJsonArray().getJSONObject(0) + """, 7, {"id":"bad","systolic":0}]""")
        assertEquals(listOf(good), BloodPressureRepository(context).loadEntries())
        // When the whole file is not JSON, the result is an empty list rather than an exception.
        file.writeText("not json")
        assertEquals(emptyList<BloodPressureEntry>(), BloodPressureRepository(context).loadEntries())
    }

    @Test
    fun themeFallsBackToDark() {
        // commit writes synchronously, so the stored value is present before the read. "BLUE" is
        // not a ThemeMode name, so the repository falls back to DARK.
        context.getSharedPreferences("bp_tracker_settings", Context.MODE_PRIVATE).edit().putString("theme_mode", "BLUE").commit()
        assertEquals(ThemeMode.DARK, AppSettingsRepository(context).loadThemeMode())
    }

    @Test
    fun importNormalizesTimesAndSkipsBadRows() {
        // Rows end in CRLF. "2:05 PM" becomes 14:05 and "7:15" becomes 07:15, while the rows with
        // a bad date, time or reading are dropped.
        val csv = "Date,Time,TimeOfDay,Systolic,Diastolic,Pulse,Notes\r\n" +
            "2025-03-01,2:05 PM,,120,80,70,a\r\n" +
            "2025-03-02,7:15,,121,81,71,b\r\n" +
            "2025-02-30,08:00,,122,82,72,bad date\r\n" +
            "2025-03-03,noon,,123,83,73,bad time\r\n" +
            "2025-03-04,08:00,,x,84,74,bad reading\r\n"
        val imported = importEntriesFromText(csv)
        assertEquals(listOf("14:05", "07:15"), imported.map { it.readingTime })
        // With the TimeOfDay column blank, the time of day is inferred from the normalised time.
        assertEquals(listOf("Afternoon", "Morning"), imported.map { it.timeOfDay })
        // A single JSON object, not only an array, is imported, and "9:30 PM" becomes 21:30.
        val json = """{"id":"x","readingDate":"2025-03-01","readingTime":"9:30 PM","systolic":120,"diastolic":80,"pulse":70}"""
        assertEquals("21:30", importEntriesFromText(json).single().readingTime)
    }

    @Test
    fun exportRangeKeepsReadingsInsideItsWindow() {
        // Builds an entry at a given instant, using TimeFormatter so the time string matches the
        // app's format.
        fun at(time: LocalDateTime) = form.toEntry(time.toString(), null)
            .copy(readingDate = time.toLocalDate().toString(), readingTime = time.toLocalTime().format(TimeFormatter))
        val recent = at(LocalDateTime.now().minusHours(2))
        val lastMonth = at(LocalDateTime.now().minusDays(20))
        // Two hours ago falls inside the last 24 hours but twenty days ago does not, and both fall
        // within the last month in their original order.
        assertEquals(listOf(recent), ExportRange.LAST_24_HOURS.filter(listOf(recent, lastMonth)))
        assertEquals(listOf(recent, lastMonth), ExportRange.LAST_MONTH.filter(listOf(recent, lastMonth)))
    }
}
