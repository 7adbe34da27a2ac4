/*
 * Builds the lazy-list content for one reading at a list index. It reads whether that entry's id
 * is in the shared expanded set and creates the expand, edit and delete callbacks for
 * ReadingAccordionRow. Edit copies the entry into the shared form state, records its id as the one
 * being edited and animates the list back to item 0. Delete removes nothing: it only places the
 * entry in pendingDeleteEntry, where a confirmation step picks it up.
 */
package com.example.bloodpressuretracker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lazy list content slot for entry rows (accordion UI). */
class EntryRowItem(
    private val items: List<BloodPressureEntry>,
    private val expandedEntryIds: MutableState<Set<String>>,
    private val editingEntryId: MutableState<String?>,
    private val formState: MutableState<BloodPressureFormState>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val pendingDeleteEntry: MutableState<BloodPressureEntry?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val entry = items[index]
        val isExpanded = expandedEntryIds.value.contains(entry.id)
        val onExpandedChange = remember(expandedEntryIds, entry) {
            ToggleExpandedAction(entry, expandedEntryIds)
        }
        val onEdit = remember(editingEntryId, entry, formState, scope, listState) {
            {
                editingEntryId.value = entry.id
                formState.value = BloodPressureFormState.fromEntry(entry)
                scope.launch(block = ScrollToTopAction(listState))
                // The explicit Unit makes the lambda's type () -> Unit; otherwise its last
                // expression, the Job returned by launch, would become the return value.
                Unit
            }
        }
        val onDelete = remember(entry) {
            { pendingDeleteEntry.value = entry }
        }
        ReadingAccordionRow(
            entry = entry,
            isExpanded = isExpanded,
            onExpandedChange = onExpandedChange,
            onEdit = onEdit,
            onDelete = onDelete,
        )
    }
}
