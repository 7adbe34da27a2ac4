/*
 * Loads and saves blood pressure entries as a single JSON array in a file in the app's files
 * directory, doing the file work on the IO dispatcher. Saving turns the whole list into JSON with
 * toJsonArray and overwrites the file. Loading parses the array and converts each object with
 * toEntryOrNull, dropping any that fail validation.
 */
package com.example.bloodpressuretracker

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lightweight no-dependency JSON persistence layer.
 *
 * Entries are stored as a JSON array in the app-private filesDir.
 */
class BloodPressureRepository(private val context: Context) {
    private val storageFile = File(context.filesDir, "bp_tracker_entries_v1.json")

    suspend fun loadEntries(): List<BloodPressureEntry> = withContext(Dispatchers.IO) {
        // Any exception while reading or parsing, such as malformed JSON, makes the whole load
        // return an empty list instead of throwing.
        runCatching {
            // A missing file, for example before the first save, counts as no entries.
            if (!storageFile.exists()) return@withContext emptyList()
            val array = JSONArray(storageFile.readText())
            buildList {
                for (index in 0 until array.length()) {
                    // Array elements that are not JSON objects are skipped.
                    val item = array.optJSONObject(index) ?: continue
                    item.toEntryOrNull()?.let { add(it) }
                }
            }
        }.getOrDefault(emptyList())
    }

    suspend fun saveEntries(entries: List<BloodPressureEntry>) = withContext(Dispatchers.IO) {
        // Replaces the file's whole contents, so callers must pass every entry to keep, not only
        // new ones. Write errors are not caught here.
        storageFile.writeText(entries.toJsonArray().toString())
    }
}

/**
 * The keys written here must match the keys that toEntryOrNull reads back.
 */
fun List<BloodPressureEntry>.toJsonArray(): JSONArray = JSONArray().also { array ->
    forEach { entry ->
        array.put(
            JSONObject()
                .put("id", entry.id)
                .put("systolic", entry.systolic)
                .put("diastolic", entry.diastolic)
                .put("pulse", entry.pulse)
                .put("readingDate", entry.readingDate)
                .put("readingTime", entry.readingTime)
                .put("timeOfDay", entry.timeOfDay)
                .put("notes", entry.notes)
                .put("createdAt", entry.createdAt)
        )
    }
}

/**
 * Returns null when id, readingDate or readingTime is missing or blank, or when systolic,
 * diastolic or pulse is missing or not positive. For example, systolic 0 gives null. Missing
 * optional text fields become empty strings.
 */
private fun JSONObject.toEntryOrNull(): BloodPressureEntry? = runCatching {
    BloodPressureEntry(
        id = optString("id").takeIf { it.isNotBlank() } ?: return null,
        systolic = optInt("systolic", -1).takeIf { it > 0 } ?: return null,
        diastolic = optInt("diastolic", -1).takeIf { it > 0 } ?: return null,
        pulse = optInt("pulse", -1).takeIf { it > 0 } ?: return null,
        readingDate = optString("readingDate").takeIf { it.isNotBlank() } ?: return null,
        readingTime = optString("readingTime").takeIf { it.isNotBlank() } ?: return null,
        timeOfDay = optString("timeOfDay"),
        notes = optString("notes"),
        createdAt = optString("createdAt")
    )
}.getOrNull()
