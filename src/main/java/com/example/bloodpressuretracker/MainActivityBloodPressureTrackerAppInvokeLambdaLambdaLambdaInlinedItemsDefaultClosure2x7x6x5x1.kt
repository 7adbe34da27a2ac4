package com.example.bloodpressuretracker

object MainActivityBloodPressureTrackerAppInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x7x6x5x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
