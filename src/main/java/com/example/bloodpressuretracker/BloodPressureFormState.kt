/*
 * Holds the raw text of the reading form, converts it to and from BloodPressureEntry, and checks
 * it before conversion. A Saver flattens the seven fields into a list so Compose can keep the form
 * when the screen is recreated. Callers should get null from validate before calling toEntry,
 * because toEntry uses toInt and LocalTime.parse and throws on bad input. New forms and the
 * date-time reset take the current clock truncated to the minute.
 */
package com.example.bloodpressuretracker

import androidx.compose.runtime.saveable.Saver
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException

data class BloodPressureFormState(
    val systolic: String,
    val diastolic: String,
    val pulse: String,
    val readingDate: String,
    val readingTime: String,
    val timeOfDay: String,
    val notes: String
) {
    companion object {
        /**
         * Restore depends on the list order that save writes, so reordering either side swaps
         * fields.
         */
        val Saver: Saver<BloodPressureFormState, List<String>> = Saver(
            save = { state ->
                listOf(
                    state.systolic,
                    state.diastolic,
                    state.pulse,
                    state.readingDate,
                    state.readingTime,
                    state.timeOfDay,
                    state.notes
                )
            },
            restore = { values ->
                BloodPressureFormState(
                    systolic = values[0],
                    diastolic = values[1],
                    pulse = values[2],
                    readingDate = values[3],
                    readingTime = values[4],
                    timeOfDay = values[5],
                    notes = values[6]
                )
            }
        )

        fun now(): BloodPressureFormState {
            // Seconds and nanos are zeroed so the time starts on a whole minute.
            val now = LocalTime.now().withSecond(0).withNano(0)
            return BloodPressureFormState(
                systolic = "",
                diastolic = "",
                pulse = "",
                readingDate = LocalDate.now().toString(),
                readingTime = now.format(TimeFormatter),
                timeOfDay = inferTimeOfDay(now.hour),
                notes = ""
            )
        }

        fun fromEntry(entry: BloodPressureEntry): BloodPressureFormState {
            return BloodPressureFormState(
                systolic = entry.systolic.toString(),
                diastolic = entry.diastolic.toString(),
                pulse = entry.pulse.toString(),
                readingDate = entry.readingDate,
                readingTime = entry.readingTime,
                timeOfDay = entry.timeOfDay,
                notes = entry.notes
            )
        }
    }

    /**
     * Returns the message of the first failing check, or null when all fields pass. The ranges are
     * inclusive, so systolic "300" passes and "301" fails.
     */
    fun validate(): String? {
        val systolicValue = systolic.toIntOrNull()
        // toIntOrNull also rejects blanks and text such as "12a", which get the same range
        // message.
        if (systolicValue == null || systolicValue !in 40..300) {
            return "Systolic must be between 40 and 300"
        }

        val diastolicValue = diastolic.toIntOrNull()
        if (diastolicValue == null || diastolicValue !in 30..200) {
            return "Diastolic must be between 30 and 200"
        }

        val pulseValue = pulse.toIntOrNull()
        if (pulseValue == null || pulseValue !in 20..240) {
            return "Pulse must be between 20 and 240"
        }

        // This expects ISO-8601 text, the same format the entry getters parse later.
        if (runCatching { LocalDate.parse(readingDate) }.isFailure) {
            return "Choose a valid date"
        }

        if (runCatching { LocalTime.parse(readingTime) }.isFailure) {
            return "Choose a valid time"
        }

        return null
    }

    /**
     * A null existingCreatedAt marks a new entry and stamps it with the current zoned time. The
     * time is reformatted through TimeFormatter, and a blank time of day is inferred from the
     * hour.
     */
    fun toEntry(existingId: String, existingCreatedAt: String?): BloodPressureEntry {
        val parsedTime = LocalTime.parse(readingTime)
        return BloodPressureEntry(
            id = existingId,
            systolic = systolic.toInt(),
            diastolic = diastolic.toInt(),
            pulse = pulse.toInt(),
            readingDate = readingDate,
            readingTime = parsedTime.format(TimeFormatter),
            timeOfDay = timeOfDay.ifBlank { inferTimeOfDay(parsedTime.hour) },
            notes = notes.trim(),
            createdAt = existingCreatedAt ?: ZonedDateTime.now().toString()
        )
    }

    /**
     * Resets only the date and time. A label that is already set is kept, so it can disagree with
     * the new time.
     */
    fun withCurrentDateTime(): BloodPressureFormState {
        val now = LocalTime.now().withSecond(0).withNano(0)
        return copy(
            readingDate = LocalDate.now().toString(),
            readingTime = now.format(TimeFormatter),
            timeOfDay = timeOfDay.ifBlank { inferTimeOfDay(now.hour) }
        )
    }

    /**
     * Returns today instead of throwing when readingDate does not parse.
     */
    fun parsedDateOrToday(): LocalDate = try {
        LocalDate.parse(readingDate)
    } catch (e: DateTimeParseException) {
        LocalDate.now()
    }

    /**
     * Falls back to the current minute when readingTime does not parse.
     */
    fun parsedTimeOrNow(): LocalTime = try {
        LocalTime.parse(readingTime)
    } catch (e: DateTimeParseException) {
        LocalTime.now().withSecond(0).withNano(0)
    }
}
