/*
 * Lists the export formats, each with a display label, a file extension and a MIME type for the
 * output.
 */
package com.example.bloodpressuretracker

enum class ExportType(val label: String, val extension: String, val mimeType: String) {
    PDF("PDF", "pdf", "application/pdf"),
    CSV("CSV", "csv", "text/csv"),
    JSON("JSON", "json", "application/json"),
    TXT("TXT", "txt", "text/plain"),
    DOC("Word (.doc)", "doc", "application/msword")
}
