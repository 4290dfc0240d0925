package com.dalnetec.isptv.ui.home

// Default content type: no item has a content type.
object CategoryNullMapper : (Any?) -> Any? {
    /**
     * Ignores its argument, so every value, including null, maps to null.
     */
    override fun invoke(value: Any?): Any? {
        return null
    }
}
