package com.dalnetec.isptv.ui.home

class ListTypeLookup<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Throws unless index is within items; a null type is allowed.
        return contentType.invoke(items[index])
    }
}
