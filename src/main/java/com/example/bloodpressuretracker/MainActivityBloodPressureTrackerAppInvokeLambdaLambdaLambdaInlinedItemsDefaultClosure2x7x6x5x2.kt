package com.example.bloodpressuretracker

/** Lazy list `key` for an entry index. */
class MainActivityBloodPressureTrackerAppInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x7x6x5x2(
    private val key: (BloodPressureEntry) -> Any,
    private val items: List<BloodPressureEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
