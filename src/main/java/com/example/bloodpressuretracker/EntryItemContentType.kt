package com.example.bloodpressuretracker

/** Lazy list `contentType` for an entry index. */
class EntryItemContentType(
    private val contentType: (BloodPressureEntry) -> Any?,
    private val items: List<BloodPressureEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
