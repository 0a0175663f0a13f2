/*
 * Wraps one shared LiteOrm instance behind static calls, so callers can save, insert, delete and
 * query objects without holding the database themselves. setup must run before anything else.
 * Until it does, the instance is null, so each write returns 0, each list query returns a new
 * empty list and each lookup by id returns null.
 */
package com.velvotec.tmutils.utils

import android.content.Context
import com.litesuits.orm.LiteOrm
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder

class TMLiteOrmUtils {

    class TMDatabaseConfig(val name: String, val context: Context)

    companion object {

        /**
         * Every method below reads this field. Each call to setup replaces it.
         */
        private var liteOrm: LiteOrm? = null

        fun setup(config: TMDatabaseConfig) {
            // Calling setup again with another config points every later call at the instance
            // returned for that config.
            liteOrm = LiteOrm.newSingleInstance(config.context, config.name)
        }

        fun setDebugger(flag: Boolean) {
            liteOrm?.setDebugged(flag)
        }

        fun save(obj: Any): Long {
            // The 0 fallback cannot be told apart from a save that affected nothing.
            return liteOrm?.save(obj) ?: 0
        }

        fun saveAll(objs: List<Any>): Int {
            return liteOrm?.save(objs) ?: 0
        }

        fun insert(obj: Any): Long {
            return liteOrm?.insert(obj) ?: 0
        }

        fun insertAll(objs: List<Any>): Int {
            return liteOrm?.insert(objs) ?: 0
        }

        fun delete(obj: Any): Int {
            return liteOrm?.delete(obj) ?: 0
        }

        fun deleteAll(objs: List<Any>): Int {
            return liteOrm?.delete(objs) ?: 0
        }

        fun delete(where: WhereBuilder): Int {
            return liteOrm?.delete(where) ?: 0
        }

        fun <T : Any?> queryAll(cls:  Class<T>): java.util.ArrayList<T> {
            return liteOrm?.query(cls) ?: ArrayList<T>()
        }

        fun <T> query(query: QueryBuilder<T>): java.util.ArrayList<T> {
            return liteOrm?.query(query) ?: ArrayList<T>()
        }

        fun <T : Any?> queryById(id: String, obj: Class<T>): T? {
            return liteOrm?.queryById(id, obj)
        }

        fun <T : Any?> queryById(id: Long, obj: Class<T>): T? {
            return liteOrm?.queryById(id, obj)
        }

        /**
         * Widens the Int id so it takes the Long overload; for example, 5 becomes 5L.
         */
        fun <T : Any?> queryById(id: Int, obj: Class<T>): T? = queryById(id.toLong(), obj)
    }
}
