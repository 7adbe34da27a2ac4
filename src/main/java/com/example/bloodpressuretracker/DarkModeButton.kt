/*
 * Renders the dark-theme choice as a secondary button. Its label reads "selected" while the
 * current mode is DARK, and a click reports ThemeMode.DARK to the callback.
 */
package com.example.bloodpressuretracker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class DarkModeButton(
    private val themeMode: ThemeMode,
    private val onThemeModeChange: (ThemeMode) -> Unit
) {
    @Composable
    operator fun invoke() {
        SecondaryButton(
            if (themeMode == ThemeMode.DARK) "Dark mode selected" else "Dark mode",
            remember(onThemeModeChange) {
                { onThemeModeChange(ThemeMode.DARK) }
            }
        )
    }
}
