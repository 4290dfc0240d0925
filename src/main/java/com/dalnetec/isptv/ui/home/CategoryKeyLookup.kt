/*
 * Turns a per-category key function into a lookup by index over the given categories.
 */
package com.dalnetec.isptv.ui.home

import com.dalnetec.isptv.data.home.HomeCategory

class CategoryKeyLookup(
    private val key: (HomeCategory) -> Any,
    private val items: List<HomeCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
