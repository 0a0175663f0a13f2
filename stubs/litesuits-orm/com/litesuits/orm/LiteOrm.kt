// Stand-in for the litesuits ORM, written for this project from what its callers use.
package com.litesuits.orm

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.litesuits.orm.db.EntityTable
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder

/**
 * Stores plain objects in one SQLite database. A table is created the first time its class is
 * used, and columns for fields the class gained since are added to an existing table.
 */
class LiteOrm private constructor(context: Context, name: String) {

    private val helper = object : SQLiteOpenHelper(context.applicationContext ?: context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {}
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
    private val checkedTables = HashSet<Class<*>>()
    private var debugged = false

    companion object {
        private const val TAG = "LiteOrm"

        @JvmStatic
        fun newSingleInstance(context: Context, name: String): LiteOrm = LiteOrm(context, name)
    }

    /** Logs every statement when true. */
    fun setDebugged(debugged: Boolean) {
        this.debugged = debugged
    }

    /** Inserts the object, replacing the row with the same primary key; returns the row id or -1. */
    @Synchronized
    fun save(entity: Any): Long = write(entity, true)

    /** Saves every object in one transaction; returns how many were written. */
    @Synchronized
    fun save(entities: List<*>): Int = inTransaction { entities.count { it != null && write(it, true) != -1L } }

    /** Inserts the object; returns the row id, or -1 when it fails (e.g. the key is taken). */
    @Synchronized
    fun insert(entity: Any): Long = write(entity, false)

    @Synchronized
    fun insert(entities: List<*>): Int = inTransaction { entities.count { it != null && write(it, false) != -1L } }

    /** Deletes the row with the object's primary key; returns the number of rows deleted. */
    @Synchronized
    fun delete(entity: Any): Int {
        val table = table(entity.javaClass)
        val key = table.key ?: return 0
        val value = key.get(entity) ?: return 0
        val where = "${EntityTable.quote(key.name)} = ?"
        log("DELETE FROM ${table.quotedName} WHERE $where [$value]")
        return db().delete(table.quotedName, where, arrayOf(EntityTable.toArg(value)))
    }

    @Synchronized
    fun delete(entities: List<*>): Int = inTransaction { entities.sumOf { if (it == null) 0 else delete(it) } }

    /** Deletes the rows matching the builder (all rows when it has no condition). */
    @Synchronized
    fun delete(where: WhereBuilder): Int {
        val table = table(where.tableClass)
        val args = where.arguments()
        log("DELETE FROM ${table.quotedName} WHERE ${where.clause()} ${args.contentToString()}")
        return db().delete(table.quotedName, where.clause(), args)
    }

    @Synchronized
    fun <T> query(cls: Class<T>): ArrayList<T> = query(QueryBuilder(cls))

    @Synchronized
    fun <T> query(builder: QueryBuilder<T>): ArrayList<T> {
        val table = table(builder.queryClass)
        return select(table, builder.sql(table), builder.where.arguments())
    }

    @Synchronized
    fun <T> queryById(id: String, cls: Class<T>): T? = byKey(id, cls)

    @Synchronized
    fun <T> queryById(id: Long, cls: Class<T>): T? = byKey(id, cls)

    private fun <T> byKey(id: Any, cls: Class<T>): T? {
        val table = table(cls)
        val key = table.key ?: return null
        val sql = "SELECT ${table.selectColumns} FROM ${table.quotedName} WHERE ${EntityTable.quote(key.name)} = ? LIMIT 1"
        return select<T>(table, sql, arrayOf(EntityTable.toArg(id))).firstOrNull()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> select(table: EntityTable, sql: String, args: Array<String>): ArrayList<T> {
        log("$sql ${args.contentToString()}")
        return db().rawQuery(sql, args).use { table.readAll(it) } as ArrayList<T>
    }

    private fun write(entity: Any, replace: Boolean): Long {
        val table = table(entity.javaClass)
        val values = table.toValues(entity)
        val generated = table.needsGeneratedKey(entity)
        // Lets SQLite insert a row whose only column is a generated key.
        val nullColumn = (table.key ?: table.columns.firstOrNull())?.let { EntityTable.quote(it.name) }
        log("${if (replace) "INSERT OR REPLACE" else "INSERT"} INTO ${table.quotedName} $values")
        val rowId = if (replace) {
            db().insertWithOnConflict(table.quotedName, nullColumn, values, SQLiteDatabase.CONFLICT_REPLACE)
        } else {
            db().insert(table.quotedName, nullColumn, values)
        }
        if (generated && rowId != -1L) table.setGeneratedKey(entity, rowId)
        return rowId
    }

    private fun <R> inTransaction(block: () -> R): R {
        val db = db()
        db.beginTransaction()
        try {
            val result = block()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    private fun db(): SQLiteDatabase = helper.writableDatabase

    /** The mapping of [cls]; on first use creates its table or adds the columns it lacks. */
    private fun table(cls: Class<*>): EntityTable {
        val table = EntityTable.of(cls)
        if (checkedTables.contains(cls)) return table
        val db = db()
        log(table.createSql())
        db.execSQL(table.createSql())
        val existing = HashSet<String>()
        db.rawQuery("PRAGMA table_info(${table.quotedName})", null).use { cursor ->
            val nameIndex = cursor.getColumnIndex("name")
            while (cursor.moveToNext()) existing.add(cursor.getString(nameIndex))
        }
        for (field in table.columns) {
            if (existing.contains(field.name)) continue
            val sql = "ALTER TABLE ${table.quotedName} ADD COLUMN ${EntityTable.quote(field.name)} " +
                EntityTable.sqlType(field.type)
            log(sql)
            db.execSQL(sql)
        }
        checkedTables.add(cls)
        return table
    }

    private fun log(message: String) {
        if (debugged) Log.d(TAG, message)
    }
}
