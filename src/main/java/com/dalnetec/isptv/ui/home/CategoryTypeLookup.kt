/*
 * Maps an item index to the content type that contentType gives for the category at that index.
 */
package com.dalnetec.isptv.ui.home

import com.dalnetec.isptv.data.home.HomeCategory

class CategoryTypeLookup(
    private val contentType: (HomeCategory) -> Any?,
    private val items: List<HomeCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
