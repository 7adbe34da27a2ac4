package com.example.bloodpressuretracker

enum class ThemeMode { DARK, LIGHT }
