package com.example.bloodpressuretracker

data class PreparedExport(val filename: String, val mimeType: String, val content: ByteArray)
