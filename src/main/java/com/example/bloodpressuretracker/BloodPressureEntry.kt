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
     * An unparseable date or time sorts as epoch 0 instead of throwing.
     */
    val sortStamp: Long
        get() = runCatching {
            LocalDateTime.of(parsedDate, parsedTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }.getOrDefault(0L)

    /**
     * Unlike sortStamp, this throws when readingDate or readingTime fails to parse.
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
        // Always shown on a 12-hour clock whatever the stored format, e.g. 14:05 shows as 2:05 PM.
        val timePart = parsedTime.format(
            DateTimeFormatter.ofPattern("h:mm a")
        )
        return "$datePart $timePart"
    }
}
