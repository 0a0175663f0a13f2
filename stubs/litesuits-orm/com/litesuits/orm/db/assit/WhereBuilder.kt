// Stand-in for the litesuits ORM, written for this project from what its callers use.
package com.litesuits.orm.db.assit

import com.litesuits.orm.db.EntityTable

/**
 * WHERE conditions on the table of [tableClass]. Conditions are joined with AND; values are kept
 * as bind arguments, never written into the SQL text.
 */
class WhereBuilder(val tableClass: Class<*>) {

    private val conditions = ArrayList<String>()
    private val args = ArrayList<String>()

    /** column = value (column IS NULL for a null value). */
    fun equals(column: String, value: Any?): WhereBuilder {
        if (value == null) {
            conditions.add("${EntityTable.quote(column)} IS NULL")
        } else {
            conditions.add("${EntityTable.quote(column)} = ?")
            args.add(EntityTable.toArg(value))
        }
        return this
    }

    /** AND column = value. */
    fun andEquals(column: String, value: Any?): WhereBuilder = equals(column, value)

    internal fun andIn(column: String, values: Array<out Any>): WhereBuilder {
        conditions.add("${EntityTable.quote(column)} IN (${values.joinToString(", ") { "?" }})")
        values.forEach { args.add(EntityTable.toArg(it)) }
        return this
    }

    /** The clause without the WHERE keyword, or null when there is no condition. */
    internal fun clause(): String? = if (conditions.isEmpty()) null else conditions.joinToString(" AND ")

    internal fun arguments(): Array<String> = args.toTypedArray()
}
