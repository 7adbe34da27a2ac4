/*
 * Stores the entries, context, export type, print callback, document launcher and pending-export
 * state so that a later no-argument call passes them all to exportOrPrint unchanged.
 */
package com.example.bloodpressuretracker

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Implementing () -> Unit lets an instance serve as any no-argument callback.
 */
internal class ExportOrPrintAction(
    private val exportEntries: List<BloodPressureEntry>,
    private val context: Context,
    private val exportType: ExportType,
    private val onPrint: (String) -> Unit,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingExport: MutableState<PreparedExport?>
) : () -> Unit {
    override fun invoke() {
        exportOrPrint(exportEntries, context, exportType, onPrint, createDocumentLauncher, pendingExport)
    }
}
