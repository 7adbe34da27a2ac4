/*
 * Suspending block for launch that animates the list back to item 0, for example after a row's
 * edit is chosen.
 */
package com.example.bloodpressuretracker

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToTopAction(
    private val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.animateScrollToItem(0)
    }
}
