/*
 * Each click reports the choice through onSelect first and then closes the menu by writing false
 * into the caller-owned expanded state. This class never opens the menu itself; the caller sets
 * expanded to true.
 */
package com.example.bloodpressuretracker

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Dropdown content for the time-of-day field: one item per option, "Auto" maps to an empty selection.
internal class TimeOfDayMenuItems(
    private val options: List<String>,
    private val onSelect: (String) -> Unit,
    private val expanded: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        options.forEach { option ->
            DropdownMenuItem(
                text = { TimeOfDayOptionText(option)() },
                onClick = {
                    onSelect(if (option == "Auto") "" else option)
                    expanded.value = false
                }
            )
        }
    }
}
