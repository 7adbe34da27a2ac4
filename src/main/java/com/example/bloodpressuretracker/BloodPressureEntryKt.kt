package com.example.bloodpressuretracker

fun buildSummary(entries: List<BloodPressureEntry>): BloodPressureSummary {
    if (entries.isEmpty()) {
        return BloodPressureSummary(0, "--", "--", "--")
    }

    val count = entries.size.toDouble()
    return BloodPressureSummary(
        entryCount = entries.size,
        averageSystolic = (entries.sumOf { it.systolic } / count).toInt().toString(),
        averageDiastolic = (entries.sumOf { it.diastolic } / count).toInt().toString(),
        averagePulse = (entries.sumOf { it.pulse } / count).toInt().toString()
    )
}

fun inferTimeOfDay(hour: Int): String {
    // Hours 22, 23 and 0..4 fall to Night.
    return when (hour) {
        in 5..11 -> "Morning"
        in 12..16 -> "Afternoon"
        in 17..21 -> "Evening"
        else -> "Night"
    }
}
