/*
 * Stores the theme mode in private shared preferences under its enum name and reads it back,
 * defaulting to DARK.
 */
package com.example.bloodpressuretracker

import android.content.Context

class AppSettingsRepository(context: Context) {
    private val preferences = context.getSharedPreferences("bp_tracker_settings", Context.MODE_PRIVATE)

    fun loadThemeMode(): ThemeMode {
        // A stored name that matches no ThemeMode makes valueOf throw, which yields DARK.
        return runCatching {
            ThemeMode.valueOf(preferences.getString(KEY_THEME_MODE, "DARK") ?: "DARK")
        }.getOrDefault(ThemeMode.DARK)
    }

    fun saveThemeMode(themeMode: ThemeMode) {
        preferences.edit().putString(KEY_THEME_MODE, themeMode.name).apply()
    }

    private companion object {
        const val KEY_THEME_MODE = "theme_mode"
    }
}
