/*
 * Works for any element type: applies key to the list element at the given index.
 */
package com.dalnetec.isptv.ui.home

class ListKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
