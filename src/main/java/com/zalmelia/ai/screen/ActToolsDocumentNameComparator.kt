/*
 * Compares two items as strings in natural order; null or non-string items fail the cast.
 */
package com.zalmelia.ai.screen

class ActToolsDocumentNameComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return compareValues(o1 as String, o2 as String)
    }
}
