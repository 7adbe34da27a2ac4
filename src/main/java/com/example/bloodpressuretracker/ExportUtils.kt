/*
 * Turns readings into export files and printable HTML, and parses imported text back into
 * readings. prepareExport chooses a text format by ExportType and returns UTF-8 bytes with a
 * filename and MIME type. Import picks JSON or CSV from the first character, drops records that
 * fail validation, and gives each record without an id one derived from its content.
 * mergeImportedEntries then lets repeated records replace earlier ones by id.
 */
package com.example.bloodpressuretracker

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

fun prepareExport(
    exportType: ExportType,
    entries: List<BloodPressureEntry>
): PreparedExport? {
    // PDF has no byte form here, so callers get null for it and must handle that case themselves.
    if (exportType == ExportType.PDF) return null

    val content = when (exportType) {
        ExportType.CSV -> createCsv(entries)
        // The field names written by toJsonArray must match the keys read by the JSON import below
        // for an exported file to import back; the output is indented by two spaces.
        ExportType.JSON -> entries.toJsonArray().toString(2)
        ExportType.TXT -> createTxt(entries)
        ExportType.DOC -> createDocHtml(entries)
        ExportType.PDF -> return null
    }

    // The name is always blood-pressure-log plus the type's extension, so CSV gives
    // blood-pressure-log.csv.
    return PreparedExport(
        filename = "blood-pressure-log.${exportType.extension}",
        mimeType = exportType.mimeType,
        content = content.toByteArray(Charsets.UTF_8)
    )
}

private fun createCsv(entries: List<BloodPressureEntry>): String {
    // Lowercased, these headers are exactly the keys the CSV importer looks up (date, time,
    // timeofday, systolic, diastolic, pulse, notes), so the column order in the file does not
    // matter on import.
    val header = listOf(
        "Date",
        "Time",
        "TimeOfDay",
        "Systolic",
        "Diastolic",
        "Pulse",
        "Notes"
    ).joinToString(",")

    // Every field is quoted and inner quotes are doubled, so the note rest, "calm" is written as
    // "rest, ""calm""". Newlines in notes become spaces because the importer splits records on
    // every newline before it looks at quotes.
    val rows = entries.map { entry ->
        listOf(
            entry.readingDate,
            entry.readingTime,
            entry.timeOfDay,
            entry.systolic.toString(),
            entry.diastolic.toString(),
            entry.pulse.toString(),
            entry.notes.replace("\n", " ")
        ).joinToString(",") { value ->
            "\"${value.replace("\"", "\"\"")}\""
        }
    }

    // Rows are joined by \n with no trailing newline; with no entries the result is only the
    // header line, which the importer reads as no data.
    return (listOf(header) + rows).joinToString("\n")
}

/**
 * Plain-text log for reading by people: a title, then one block of labelled lines per entry closed
 * by a dashed rule, with notes written as they are.
 */
private fun createTxt(entries: List<BloodPressureEntry>): String =
    "Blood Pressure Log\n===================\n" + entries.joinToString("\n") { entry ->
        listOf(
            "Date: ${entry.readingDate}",
            "Time: ${entry.readingTime}",
            "Time of day: ${entry.timeOfDay}",
            "Blood Pressure: ${entry.systolic}/${entry.diastolic}",
            "Pulse: ${entry.pulse}",
            "Notes: ${entry.notes}",
            "-------------------"
        ).joinToString("\n")
    }

/**
 * HTML table with the Office XML namespaces declared, saved under the DOC type. Text cells are
 * escaped, while the numeric readings are inserted as they are.
 */
private fun createDocHtml(entries: List<BloodPressureEntry>): String {
    val rows = entries.joinToString(separator = "") { entry ->
        "<tr><td>${entry.readingDate.escapedHtml()}</td><td>${entry.readingTime.escapedHtml()}</td><td>${entry.timeOfDay.escapedHtml()}</td><td>${entry.systolic}</td><td>${entry.diastolic}</td><td>${entry.pulse}</td><td>${entry.notes.escapedHtml()}</td></tr>".trimIndent()
    }

    return """
        <html xmlns:o='urn:schemas-microsoft-com:office:office'
              xmlns:w='urn:schemas-microsoft-com:office:word'
              xmlns='http://www.w3.org/TR/REC-html40'>
        <head><meta charset='utf-8'><title>Blood Pressure Log</title></head>
        <body>
          <h1>Blood Pressure Log</h1>
          <table border='1' cellspacing='0' cellpadding='6'>
            <thead>
              <tr>
                <th>Date</th><th>Time</th><th>Time of day</th><th>Systolic</th><th>Diastolic</th><th>Pulse</th><th>Notes</th>
              </tr>
            </thead>
            <tbody>$rows</tbody>
          </table>
        </body>
        </html>
    """.trimIndent()
}

/**
 * Builds a standalone page for printing: a line with the generation time in the device's zone, the
 * totals from buildSummary, and one row per entry.
 */
fun buildPrintableHtml(entries: List<BloodPressureEntry>): String {
    val summary = buildSummary(entries)
    // An entry of 131/85 with pulse 75 and no notes gives
    // <tr><td>2025-03-02</td><td>20:00</td><td>Evening</td><td>131/85</td><td>75</td><td></td></tr>.
    val rows = entries.joinToString(separator = "") { entry ->
        "<tr><td>${entry.readingDate.escapedHtml()}</td><td>${entry.readingTime.escapedHtml()}</td><td>${entry.timeOfDay.escapedHtml()}</td><td>${entry.systolic}/${entry.diastolic}</td><td>${entry.pulse}</td><td>${entry.notes.escapedHtml()}</td></tr>".trimIndent()
    }

    // The Generated line uses the current time, so two calls on the same entries can produce
    // different HTML.
    return """
      <!DOCTYPE html>
      <html>
      <head>
        <meta charset="utf-8" />
        <title>Blood Pressure Log</title>
        <style>
          body { font-family: Arial, sans-serif; margin: 28px; color: #111; }
          h1 { margin: 0 0 8px; }
          p { margin: 6px 0; }
          .stats { margin: 12px 0 18px; }
          table { width: 100%; border-collapse: collapse; }
          th, td { border: 1px solid #bbb; padding: 8px; text-align: left; vertical-align: top; }
          th { background: #efefef; }
          .tiny { color: #555; font-size: 12px; }
        </style>
      </head>
      <body>
        <h1>Blood Pressure Log</h1>
        <p class="tiny">Generated ${ZonedDateTime.now().format(DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a z"))}</p>
        <div class="stats">
          <p><strong>Total Entries:</strong> ${summary.entryCount}</p>
          <p><strong>Average Blood Pressure:</strong> ${summary.averageBp}</p>
          <p><strong>Average Pulse:</strong> ${summary.averagePulse}</p>
        </div>
        <table>
          <thead>
            <tr><th>Date</th><th>Time</th><th>Time of day</th><th>Blood pressure</th><th>Pulse</th><th>Notes</th></tr>
          </thead>
          <tbody>$rows</tbody>
        </table>
      </body>
      </html>
    """.trimIndent()
}

/**
 * Android's htmlEncode escapes <, >, &, and both kinds of quote, so a note such as a<b cannot
 * break the table markup.
 */
private fun String.escapedHtml(): String = TextUtils.htmlEncode(this)

/**
 * Blank input gives an empty list. Malformed JSON throws from JSONArray instead of returning
 * empty, so callers must catch it.
 */
fun importEntriesFromText(content: String): List<BloodPressureEntry> {
    val trimmed = content.trim()
    if (trimmed.isEmpty()) {
        return emptyList()
    }

    return when {
        trimmed.startsWith("[") -> importJsonEntries(trimmed)
        // A single JSON object is wrapped into a one-element array so both JSON shapes share one
        // parser.
        trimmed.startsWith("{") -> importJsonEntries("[$trimmed]")
        else -> importCsvEntries(trimmed)
    }
}

fun mergeImportedEntries(
    existingEntries: List<BloodPressureEntry>,
    importedEntries: List<BloodPressureEntry>
): List<BloodPressureEntry> {
    // An empty import returns the existing list instance unchanged.
    if (importedEntries.isEmpty()) return existingEntries

    // Imported entries replace existing ones that share the same id.
    val byId = linkedMapOf<String, BloodPressureEntry>()
    // LinkedHashMap keeps the order of first insertion: existing entries hold their positions, a
    // replaced id keeps its slot with the new content, and new ids go at the end. For example, [a,
    // b] merged with [a', c] gives [a', b, c].
    existingEntries.forEach { byId[it.id] = it }
    importedEntries.forEach { byId[it.id] = it }
    return byId.values.toList()
}

private fun importJsonEntries(json: String): List<BloodPressureEntry> {
    val array = JSONArray(json)
    return buildList {
        for (index in 0 until array.length()) {
            // Array elements that are not objects, and objects that fail validation, are skipped
            // one by one instead of failing the whole import.
            val item = array.optJSONObject(index) ?: continue
            item.toImportedEntryOrNull()?.let(::add)
        }
    }
}

private fun importCsvEntries(csv: String): List<BloodPressureEntry> {
    // Trailing \r from CRLF files and blank lines are removed. The first remaining line is the
    // header, so a file with one line or none yields no entries.
    val lines = csv.split('\n')
        .map { it.trimEnd('\r') }
        .filter { it.isNotBlank() }

    if (lines.size <= 1) return emptyList()

    // Headers are trimmed and lowercased, so Date or TimeOfDay from the exporter match the lookup
    // keys date and timeofday.
    val headers = parseCsvLine(lines.first()).map { it.trim().lowercase() }
    return lines.drop(1).mapNotNull { line ->
        val values = parseCsvLine(line)
        if (values.isEmpty()) return@mapNotNull null

        // zip stops at the shorter list, so a row with fewer fields than headers simply lacks
        // those keys. A missing or non-numeric systolic, diastolic or pulse rejects the row.
        headers.zip(values).toMap().toImportedEntryOrNull()
    }
}

/**
 * optInt falls back to -1 when a field is missing or not numeric, so absent readings fail the > 0
 * checks. readingTime must survive normalizeTimeString, or the record is dropped.
 */
private fun JSONObject.toImportedEntryOrNull(): BloodPressureEntry? {
    val readingDate = optString("readingDate").takeIf { it.isNotBlank() } ?: return null
    val readingTime = optString("readingTime")
        .takeIf { it.isNotBlank() }
        ?.let(::normalizeTimeString)
        ?.takeIf { it.isNotBlank() }
        ?: return null
    val systolic = optInt("systolic", -1).takeIf { it > 0 } ?: return null
    val diastolic = optInt("diastolic", -1).takeIf { it > 0 } ?: return null
    val pulse = optInt("pulse", -1).takeIf { it > 0 } ?: return null

    // The date must be ISO yyyy-MM-dd and the time must parse as a LocalTime; this check also
    // keeps the LocalTime.parse used for timeOfDay below from throwing.
    if (!isValidDate(readingDate) || !isValidTime(readingTime)) return null

    return BloodPressureEntry(
        id = optString("id").ifBlank {
            buildStableImportId(
                readingDate = readingDate,
                readingTime = readingTime,
                systolic = systolic,
                diastolic = diastolic,
                pulse = pulse,
                notes = optString("notes")
            )
        },
        systolic = systolic,
        diastolic = diastolic,
        pulse = pulse,
        readingDate = readingDate,
        readingTime = readingTime,
        timeOfDay = optString("timeOfDay").ifBlank {
            inferTimeOfDay(LocalTime.parse(readingTime).hour)
        },
        notes = optString("notes"),
        createdAt = optString("createdAt").ifBlank { ZonedDateTime.now().toString() }
    )
}

private fun Map<String, String>.toImportedEntryOrNull(): BloodPressureEntry? {
    // Keys are the lowercased CSV headers. There is no id column, so the id always comes from the
    // content, and createdAt is always the moment of import.
    val readingDate = this["date"]?.trim().orEmpty()
    val readingTime = normalizeTimeString(this["time"])
    val timeOfDay = this["timeofday"]?.trim().orEmpty()
    val systolic = this["systolic"]?.trim()?.toIntOrNull() ?: return null
    val diastolic = this["diastolic"]?.trim()?.toIntOrNull() ?: return null
    val pulse = this["pulse"]?.trim()?.toIntOrNull() ?: return null
    val notes = this["notes"]?.trim().orEmpty()

    if (!isValidDate(readingDate) || !isValidTime(readingTime)) return null

    return BloodPressureEntry(
        id = buildStableImportId(
            readingDate = readingDate,
            readingTime = readingTime,
            systolic = systolic,
            diastolic = diastolic,
            pulse = pulse,
            notes = notes
        ),
        systolic = systolic,
        diastolic = diastolic,
        pulse = pulse,
        readingDate = readingDate,
        readingTime = readingTime,
        timeOfDay = timeOfDay.ifBlank {
            inferTimeOfDay(LocalTime.parse(readingTime).hour)
        },
        notes = notes,
        createdAt = ZonedDateTime.now().toString()
    )
}

/**
 * Builds a name-based (MD5, version 3) UUID from the fields joined with |, for example
 * 2025-03-01|07:30|120|80|70|note. Identical readings therefore always get the same id, and
 * importing the same file twice replaces entries instead of duplicating them.
 */
private fun buildStableImportId(
    readingDate: String,
    readingTime: String,
    systolic: Int,
    diastolic: Int,
    pulse: Int,
    notes: String
): String {
    val payload = listOf(readingDate, readingTime, systolic, diastolic, pulse, notes)
        .joinToString(separator = "|")
    return UUID.nameUUIDFromBytes(payload.toByteArray(Charsets.UTF_8)).toString()
}

private fun normalizeTimeString(raw: String?): String {
    // Accepts ISO times such as 07:30 or 07:30:15, 12-hour text such as 7:30 PM (with AM/PM text
    // in the default locale), and 24-hour times with one hour digit such as 7:30, which ISO
    // rejects. The result is reformatted with TimeFormatter. Null, blank or unparseable input
    // gives an empty string, which both import paths reject.
    val value = raw?.trim().orEmpty()
    if (value.isBlank()) return ""

    // Try the ISO form first, then the alternative patterns.
    val parsed = runCatching { LocalTime.parse(value) }.getOrNull()
        ?: runCatching { LocalTime.parse(value, DateTimeFormatter.ofPattern("h:mm a")) }.getOrNull()
        ?: runCatching { LocalTime.parse(value, DateTimeFormatter.ofPattern("H:mm")) }.getOrNull()
        ?: return ""

    return parsed.format(TimeFormatter)
}

private fun isValidDate(value: String): Boolean = runCatching {
    LocalDate.parse(value)
}.isSuccess

private fun isValidTime(value: String): Boolean = runCatching {
    LocalTime.parse(value)
}.isSuccess

/**
 * Splits one CSV line on commas outside quotes. Quote characters only toggle quoting and are not
 * kept, and fields are not trimmed, so "rest, ""calm""",x gives the fields rest, "calm" and x.
 */
private fun parseCsvLine(line: String): List<String> {
    val values = mutableListOf<String>()
    val current = StringBuilder()
    var inQuotes = false
    var index = 0

    while (index < line.length) {
        val character = line[index]
        when {
            // A doubled quote inside a quoted field stands for one literal quote.
            character == '"' && inQuotes && index + 1 < line.length && line[index + 1] == '"' -> {
                current.append('"')
                // Skips the second quote of the pair; the shared increment below moves past the
                // first.
                index += 1
            }
            character == '"' -> inQuotes = !inQuotes
            character == ',' && !inQuotes -> {
                values += current.toString()
                current.clear()
            }
            else -> current.append(character)
        }
        index += 1
    }

    // The last field has no comma after it, so it is added once the loop ends.
    values += current.toString()
    return values
}
