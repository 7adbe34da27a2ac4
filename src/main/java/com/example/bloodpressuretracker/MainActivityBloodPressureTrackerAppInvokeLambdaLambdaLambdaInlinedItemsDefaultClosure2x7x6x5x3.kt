package com.example.bloodpressuretracker

/** Lazy list `contentType` for an entry index. */
class MainActivityBloodPressureTrackerAppInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x7x6x5x3(
    private val contentType: (BloodPressureEntry) -> Any?,
    private val items: List<BloodPressureEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
