/*
 * Defines the export time windows and keeps only entries whose reading time falls at or after each
 * window's start, counted back from now.
 */
package com.example.bloodpressuretracker

import java.time.ZonedDateTime

enum class ExportRange(val label: String) {
    LAST_24_HOURS("Last 24 hours"),
    LAST_WEEK("Last week"),
    LAST_MONTH("Last month"),
    LAST_YEAR("Last year"),
    ALL_TIME("All time");

    fun filter(entries: List<BloodPressureEntry>): List<BloodPressureEntry> {
        if (this == ALL_TIME) return entries
        val cutoff = when (this) {
            LAST_24_HOURS -> ZonedDateTime.now().minusHours(24)
            LAST_WEEK -> ZonedDateTime.now().minusDays(7)
            LAST_MONTH -> ZonedDateTime.now().minusMonths(1)
            LAST_YEAR -> ZonedDateTime.now().minusYears(1)
            // This branch is needed so the when covers every case, even though ALL_TIME returns
            // earlier.
            ALL_TIME -> ZonedDateTime.now().minusYears(100)
        }
        // The cutoff is inclusive, so a week's range taken at 10:00 keeps a reading from exactly
        // 10:00 seven days before.
        return entries.filter { it.zonedDateTime.isAfter(cutoff) || it.zonedDateTime.isEqual(cutoff) }
    }
}
