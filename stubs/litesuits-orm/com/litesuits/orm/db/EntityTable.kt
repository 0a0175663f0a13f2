// Stand-in for the litesuits ORM, written for this project from what its callers use.
package com.litesuits.orm.db

import android.content.ContentValues
import android.database.Cursor
import com.litesuits.orm.db.annotation.Ignore
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

/**
 * How one entity class maps to a table: one column per stored field, named after the field.
 * Fields of types that have no column type (other entities, lists, ...) are not stored.
 */
internal class EntityTable private constructor(val entityClass: Class<*>) {

    val name: String = entityClass.getAnnotation(Table::class.java)?.value ?: entityClass.simpleName
    val quotedName: String = quote(name)
    val columns: List<Field>
    val key: Field?
    val autoIncrement: Boolean

    init {
        val found = LinkedHashMap<String, Field>()
        var cls: Class<*>? = entityClass
        while (cls != null && cls != Any::class.java) {
            for (field in cls.declaredFields) {
                val mods = field.modifiers
                if (Modifier.isStatic(mods) || Modifier.isTransient(mods) || field.isSynthetic) continue
                if (field.isAnnotationPresent(Ignore::class.java) || sqlType(field.type) == null) continue
                if (found.containsKey(field.name)) continue // a subclass field hides the parent's
                field.isAccessible = true
                found[field.name] = field
            }
            cls = cls.superclass
        }
        columns = found.values.toList()
        key = columns.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        autoIncrement = key?.getAnnotation(PrimaryKey::class.java)?.value == AssignType.AUTO_INCREMENT
    }

    private val constructor = try {
        entityClass.getDeclaredConstructor().apply { isAccessible = true }
    } catch (e: NoSuchMethodException) {
        null
    }

    fun columnDefinition(field: Field): String {
        val type = sqlType(field.type)
        return when {
            field != key -> "${quote(field.name)} $type"
            autoIncrement -> "${quote(field.name)} INTEGER PRIMARY KEY AUTOINCREMENT"
            else -> "${quote(field.name)} $type PRIMARY KEY"
        }
    }

    /**
     * The columns named one by one rather than with *: a cached "SELECT *" statement would keep
     * returning the columns the table had before an ALTER TABLE.
     */
    val selectColumns: String = if (columns.isEmpty()) "*" else columns.joinToString(", ") { quote(it.name) }

    fun createSql(): String =
        "CREATE TABLE IF NOT EXISTS $quotedName (${columns.joinToString(", ") { columnDefinition(it) }})"

    /** True when the auto-increment key has no value yet, so SQLite must generate it. */
    fun needsGeneratedKey(entity: Any): Boolean {
        val k = key ?: return false
        if (!autoIncrement) return false
        val value = k.get(entity) ?: return true
        return k.type.isPrimitive && (value as Number).toLong() == 0L
    }

    fun toValues(entity: Any): ContentValues {
        val values = ContentValues()
        val skipKey = needsGeneratedKey(entity)
        for (field in columns) {
            if (skipKey && field == key) continue
            val column = quote(field.name)
            when (val value = field.get(entity)) {
                null -> values.putNull(column)
                is Int -> values.put(column, value)
                is Long -> values.put(column, value)
                is Short -> values.put(column, value)
                is Byte -> values.put(column, value)
                is Boolean -> values.put(column, if (value) 1 else 0)
                is Float -> values.put(column, value)
                is Double -> values.put(column, value)
                is String -> values.put(column, value)
                is ByteArray -> values.put(column, value)
                is Enum<*> -> values.put(column, value.name)
            }
        }
        return values
    }

    fun setGeneratedKey(entity: Any, rowId: Long) {
        val k = key ?: return
        when (k.type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> k.set(entity, rowId.toInt())
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> k.set(entity, rowId)
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> k.set(entity, rowId.toShort())
            String::class.java -> k.set(entity, rowId.toString())
        }
    }

    fun newInstance(): Any = constructor?.newInstance() ?: allocateWithoutConstructor(entityClass)

    /** Reads every row of the cursor into new entities. */
    fun readAll(cursor: Cursor): ArrayList<Any> {
        val indexes = columns.map { cursor.getColumnIndex(it.name) }
        val result = ArrayList<Any>()
        while (cursor.moveToNext()) {
            val entity = newInstance()
            columns.forEachIndexed { i, field ->
                val index = indexes[i]
                if (index < 0) return@forEachIndexed
                if (cursor.isNull(index)) {
                    if (!field.type.isPrimitive) field.set(entity, null)
                } else {
                    field.set(entity, read(cursor, index, field.type))
                }
            }
            result.add(entity)
        }
        return result
    }

    private fun read(cursor: Cursor, index: Int, type: Class<*>): Any? = when (type) {
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
        Short::class.javaPrimitiveType, Short::class.javaObjectType -> cursor.getShort(index)
        Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> cursor.getInt(index).toByte()
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getLong(index) != 0L
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
        String::class.java -> cursor.getString(index)
        ByteArray::class.java -> cursor.getBlob(index)
        else -> {
            val stored = cursor.getString(index)
            type.enumConstants?.firstOrNull { (it as Enum<*>).name == stored }
        }
    }

    companion object {
        private val cache = ConcurrentHashMap<Class<*>, EntityTable>()

        fun of(entityClass: Class<*>): EntityTable = cache.getOrPut(entityClass) { EntityTable(entityClass) }

        fun quote(identifier: String): String = "\"" + identifier.replace("\"", "\"\"") + "\""

        /** SQLite column type of a field type, or null when fields of that type are not stored. */
        fun sqlType(type: Class<*>): String? = when {
            type.isEnum -> "TEXT"
            else -> when (type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType,
                Long::class.javaPrimitiveType, Long::class.javaObjectType,
                Short::class.javaPrimitiveType, Short::class.javaObjectType,
                Byte::class.javaPrimitiveType, Byte::class.javaObjectType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
                Float::class.javaPrimitiveType, Float::class.javaObjectType,
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
                String::class.java -> "TEXT"
                ByteArray::class.java -> "BLOB"
                else -> null
            }
        }

        /**
         * A value as a bind argument of a WHERE clause. Arguments are bound as text; SQLite turns
         * them back into numbers when compared with an INTEGER or REAL column.
         */
        fun toArg(value: Any): String = when (value) {
            is Boolean -> if (value) "1" else "0"
            is Enum<*> -> value.name
            else -> value.toString()
        }

        private fun allocateWithoutConstructor(cls: Class<*>): Any {
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val field = unsafeClass.getDeclaredField("theUnsafe")
            field.isAccessible = true
            val unsafe = field.get(null)
            return unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, cls)!!
        }
    }
}
