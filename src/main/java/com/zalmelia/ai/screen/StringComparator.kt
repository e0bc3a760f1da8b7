/*
 * Compares strings in natural String order, by UTF-16 code unit, through compareValues.
 */
package com.zalmelia.ai.screen

class StringComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        return compareValues(a, b)
    }
}
