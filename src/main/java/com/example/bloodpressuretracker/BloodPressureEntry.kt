/*
 * Models one saved reading, keeping its date and time as ISO strings that are parsed on each
 * access into local date-time values for sorting and display. Free functions average a list of
 * readings into a summary and map an hour to a time-of-day label.
 */
package com.example.bloodpressuretracker

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

data class BloodPressureEntry(
    val id: String,
    val systolic: Int,
    val diastolic: Int,
    val pulse: Int,
    val readingDate: String,
    val readingTime: String,
    val timeOfDay: String,
    val notes: String,
    val createdAt: String
) {
    /**
     * Milliseconds since the epoch in the device zone; an unparsable date or time gives 0L instead
     * of throwing.
     */
    val sortStamp: Long
        get() = runCatching {
            LocalDateTime.of(parsedDate, parsedTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }.getOrDefault(0L)

    /**
     * Unlike sortStamp, this throws if either string fails to parse.
     */
    val zonedDateTime: ZonedDateTime
        get() = LocalDateTime.of(parsedDate, parsedTime).atZone(ZoneId.systemDefault())

    val parsedDate: LocalDate
        get() = LocalDate.parse(readingDate)

    val parsedTime: LocalTime
        get() = LocalTime.parse(readingTime)

    fun formattedDateTime(): String {
        val datePart = parsedDate.format(
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        )
        val timePart = parsedTime.format(
            DateTimeFormatter.ofPattern("h:mm a")
        )
        return "$datePart $timePart"
    }
}

fun buildSummary(entries: List<BloodPressureEntry>): BloodPressureSummary {
    if (entries.isEmpty()) {
        return BloodPressureSummary(0, "--", "--", "--")
    }

    // Averages are truncated toward zero: systolic 120 and 125 give 122.5, shown as "122".
    val count = entries.size.toDouble()
    return BloodPressureSummary(
        entryCount = entries.size,
        averageSystolic = (entries.sumOf { it.systolic } / count).toInt().toString(),
        averageDiastolic = (entries.sumOf { it.diastolic } / count).toInt().toString(),
        averagePulse = (entries.sumOf { it.pulse } / count).toInt().toString()
    )
}

/**
 * The ranges cover every hour from 0 to 23 with no gaps, and hours 22 through 4 fall to Night.
 */
fun inferTimeOfDay(hour: Int): String {
    return when (hour) {
        in 5..11 -> "Morning"
        in 12..16 -> "Afternoon"
        in 17..21 -> "Evening"
        else -> "Night"
    }
}
