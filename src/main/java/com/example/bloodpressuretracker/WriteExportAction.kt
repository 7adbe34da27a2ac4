/*
 * Writes a prepared export's bytes to the chosen document on the IO dispatcher, then shows a toast
 * once back on the caller's context. A null output stream is turned into an exception, so an open
 * failure and a write failure both end in the same failure message.
 */
package com.example.bloodpressuretracker

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WriteExportAction(
    private val context: Context,
    private val export: PreparedExport,
    private val uri: Uri,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val success = withContext(Dispatchers.IO) {
            runCatching {
                val stream = context.contentResolver.openOutputStream(uri)
                    ?: error("Unable to open export destination")
                stream.use { output ->
                    output.write(export.content)
                }
            }.isSuccess
        }
        context.toast(if (success) "Saved ${export.filename}" else "Could not save export")
    }
}
