/*
 * Keeps the form, entry list, editing-id state, scope and repository so that a no-argument call
 * passes them all to saveReading.
 */
package com.example.bloodpressuretracker

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SaveReadingAction(
    private val context: Context,
    private val formState: MutableState<BloodPressureFormState>,
    private val entries: MutableState<List<BloodPressureEntry>>,
    private val editingEntryId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val repository: BloodPressureRepository
) : () -> Unit {
    /**
     * Passing the state holders instead of their values lets saveReading see whatever they hold at
     * call time.
     */
    override fun invoke() {
        saveReading(context, formState, entries, editingEntryId, scope, repository)
    }
}
