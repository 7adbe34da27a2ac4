/*
 * Holds an entry count and averages already formatted as display strings.
 */
package com.example.bloodpressuretracker

data class BloodPressureSummary(
    val entryCount: Int,
    val averageSystolic: String,
    val averageDiastolic: String,
    val averagePulse: String
) {
    val averageBp: String get() = "$averageSystolic / $averageDiastolic"
}
