/*
 * Renders the light-theme choice as a secondary button. Its label reads "selected" while the
 * current mode is LIGHT, and a click reports ThemeMode.LIGHT.
 */
package com.example.bloodpressuretracker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class LightModeButton(
    private val themeMode: ThemeMode,
    private val onThemeModeChange: (ThemeMode) -> Unit
) {
    @Composable
    operator fun invoke() {
        SecondaryButton(
            if (themeMode == ThemeMode.LIGHT) "Light mode selected" else "Light mode",
            remember(onThemeModeChange) {
                { onThemeModeChange(ThemeMode.LIGHT) }
            }
        )
    }
}
