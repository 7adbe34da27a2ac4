/*
 * Content-type function that returns null for any item.
 */
package com.example.bloodpressuretracker

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
