/*
 * Works for any element type: applies contentType to the element at an index; an index out of
 * range throws.
 */
package com.dalnetec.isptv.ui.home

class ListTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
