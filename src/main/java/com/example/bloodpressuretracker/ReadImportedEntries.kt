/*
 * Opens the document at uri through the content resolver, reads all of its text and passes it to
 * importEntriesFromText. A thrown JSON parse error therefore also ends as an empty list. No
 * dispatcher switch is made, so the read runs on the caller's context.
 */
package com.example.bloodpressuretracker

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

class ReadImportedEntries(
    private val context: Context,
    private val uri: Uri,
) : suspend (CoroutineScope) -> List<BloodPressureEntry> {
    /** Reads and parses the picked document; empty on any failure. */
    override suspend fun invoke(coroutineScope: CoroutineScope): List<BloodPressureEntry> =
        runCatching {
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
                ?.let { importEntriesFromText(it) } ?: emptyList()
        }.getOrDefault(emptyList())
}
