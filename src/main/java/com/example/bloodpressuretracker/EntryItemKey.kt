package com.example.bloodpressuretracker

/** Lazy list `key` for an entry index. */
class EntryItemKey(
    private val key: (BloodPressureEntry) -> Any,
    private val items: List<BloodPressureEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
