/*
 * Builds fixed Material 3 dark and light color schemes from the tracker palette and wraps content
 * in MaterialTheme with the chosen scheme and the shared Typography. Primary and secondary are the
 * same in both modes; only background, surface and text colors swap. Color roles not set here keep
 * Material's default values.
 */
package com.example.bloodpressuretracker.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val DarkColorScheme = darkColorScheme(
    primary = TrackerPrimary,
    onPrimary     = TrackerDarkBackground,
    secondary     = TrackerSecondary,
    onSecondary   = TrackerDarkBackground,
    background          = TrackerDarkBackground,
    onBackground        = TrackerDarkOnSurface,
    surface             = TrackerDarkSurface,
    onSurface           = TrackerDarkOnSurface,
    surfaceVariant      = TrackerDarkSurfaceVariant,
    onSurfaceVariant    = TrackerDarkMuted,
)

private val LightColorScheme = lightColorScheme(
    primary             = TrackerPrimary,
    onPrimary           = TrackerLightBackground,
    secondary           = TrackerSecondary,
    onSecondary         = TrackerLightBackground,
    background          = TrackerLightBackground,
    onBackground        = TrackerLightOnSurface,
    surface             = TrackerLightSurface,
    onSurface           = TrackerLightOnSurface,
    surfaceVariant      = TrackerLightSurfaceVariant,
    onSurfaceVariant    = TrackerLightMuted,
)


@Composable
fun BloodPressureTrackerTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to true, so a caller that passes nothing gets DarkColorScheme.
    val colorScheme = when {
        !darkTheme -> LightColorScheme
        else -> DarkColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
