// Stand-in for the litesuits ORM, written for this project from what its callers use.
package com.litesuits.orm.db.assit

import com.litesuits.orm.db.EntityTable

/**
 * A SELECT over the table of [queryClass]. Every call changes this builder and returns it, so
 * calls can be chained or made one by one; several where calls are joined with AND.
 */
class QueryBuilder<T>(val queryClass: Class<T>) {

    internal val where = WhereBuilder(queryClass)
    private val orders = ArrayList<String>()

    fun whereEquals(column: String, value: Any?): QueryBuilder<T> {
        where.andEquals(column, value)
        return this
    }

    fun whereIn(column: String, vararg values: Any): QueryBuilder<T> {
        where.andIn(column, values)
        return this
    }

    fun appendOrderAscBy(column: String): QueryBuilder<T> {
        orders.add("${EntityTable.quote(column)} ASC")
        return this
    }

    fun appendOrderDescBy(column: String): QueryBuilder<T> {
        orders.add("${EntityTable.quote(column)} DESC")
        return this
    }

    internal fun sql(table: EntityTable): String {
        val sql = StringBuilder("SELECT ${table.selectColumns} FROM ${table.quotedName}")
        where.clause()?.let { sql.append(" WHERE ").append(it) }
        if (orders.isNotEmpty()) sql.append(" ORDER BY ").append(orders.joinToString(", "))
        return sql.toString()
    }
}
