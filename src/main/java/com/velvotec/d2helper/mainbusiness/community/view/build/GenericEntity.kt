/*
 * Holds an immutable id and value pair, read only through the two getter methods.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

/** An id and a shown value, as the item selector hands them to the build screen. */
class GenericEntity<I, V>(private val id: I, private val value: V) {
    fun id(): I = id
    fun value(): V = value
}
