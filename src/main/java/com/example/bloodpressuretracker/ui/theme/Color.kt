/*
 * Fixed palette for the app theme: primary and secondary accents shared by both modes, plus dark
 * and light sets of background, surface, surface variant, on-surface and muted text colors used by
 * the color schemes.
 */
package com.example.bloodpressuretracker.ui.theme

import androidx.compose.ui.graphics.Color

val TrackerPrimary = Color(0xFFD1A85A)
val TrackerSecondary = Color(0xFF6DB7FF)
val TrackerDarkSurface = Color(0xFF141B24)
val TrackerDarkSurfaceVariant = Color(0xFF1B2430)
val TrackerDarkBackground = Color(0xFF0B0F14)
val TrackerDarkOnSurface = Color(0xFFECF2F8)
val TrackerDarkMuted = Color(0xFFA6B4C3)
val TrackerLightSurface = Color(0xFFF8F4ED)
val TrackerLightSurfaceVariant = Color(0xFFF1E7D7)
val TrackerLightBackground = Color(0xFFF8F5EF)
val TrackerLightOnSurface = Color(0xFF1C232B)
val TrackerLightMuted = Color(0xFF5D6772)
