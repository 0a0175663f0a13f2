/*
 * Gives implementing types a read-only raw value of type T.
 */
package com.velvotec.tmutils.extension

interface TMEnumBase<T> { val rawValue: T }
