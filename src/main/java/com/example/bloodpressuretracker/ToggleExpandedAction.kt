/*
 * Row click handler that flips one entry's id in or out of the shared expanded set. Other ids
 * stay, so several rows can be open at once.
 */
package com.example.bloodpressuretracker

import androidx.compose.runtime.MutableState

internal class ToggleExpandedAction(
    private val entry: BloodPressureEntry,
    private val expandedEntryIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // Toggles whether this entry is expanded
        expandedEntryIds.value =
            if (expandedEntryIds.value.contains(entry.id)) {
                expandedEntryIds.value - entry.id
            } else {
                expandedEntryIds.value + entry.id
            }
    }
}
