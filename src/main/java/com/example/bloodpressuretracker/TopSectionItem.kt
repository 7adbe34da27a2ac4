/*
 * Renders the top section as one lazy-list item and wires each of its callbacks to the shared
 * state holders passed in. Form edits replace formState, saving goes through SaveReadingAction,
 * and Use now stamps the current date and time into the form. Export type and range are stored as
 * enum names in string states. Export and print both work on exportEntries, and the options
 * callback opens the dialog. Each callback is remembered against what it captures, so
 * recomposition keeps the same instances.
 */
package com.example.bloodpressuretracker

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class TopSectionItem(
    private val summary: BloodPressureSummary,
    private val exportType: ExportType,
    private val exportRange: ExportRange,
    private val formState: MutableState<BloodPressureFormState>,
    private val context: Context,
    private val editingEntryId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val repository: BloodPressureRepository,
    private val exportTypeName: MutableState<String>,
    private val exportRangeName: MutableState<String>,
    private val exportEntries: List<BloodPressureEntry>,
    private val onPrint: (String) -> Unit,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val entries: MutableState<List<BloodPressureEntry>>,
    private val pendingExport: MutableState<PreparedExport?>,
    private val showOptionsDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Arguments are positional, so their order must match ResponsiveTopSection's parameters;
        // swapping two no-argument lambdas, such as print and options, would still compile.
        ResponsiveTopSection(
            formState.value,
            editingEntryId.value,
            summary,
            exportType,
            exportRange,
            remember(formState) {
                { updatedForm: BloodPressureFormState -> formState.value = updatedForm }
            },
            remember(formState, context, editingEntryId, scope, repository) {
                SaveReadingAction(context, formState, entries, editingEntryId, scope, repository)
            },
            remember(formState) {
                { formState.value = formState.value.withCurrentDateTime() }
            },
            remember(exportTypeName) {
                { nextType: ExportType -> exportTypeName.value = nextType.name }
            },
            remember(exportRangeName) {
                { nextRange: ExportRange -> exportRangeName.value = nextRange.name }
            },
            remember(exportEntries, context, exportType, onPrint, createDocumentLauncher) {
                ExportOrPrintAction(exportEntries, context, exportType, onPrint, createDocumentLauncher, pendingExport)
            },
            remember(exportEntries, context, onPrint) {
                {
                    // An empty range shows a toast instead of building the printable HTML.
                    if (exportEntries.isEmpty()) context.toast("No readings in the selected range") else onPrint(buildPrintableHtml(exportEntries))
                }
            },
            remember { { showOptionsDialog.value = true } }
        )
    }
}
