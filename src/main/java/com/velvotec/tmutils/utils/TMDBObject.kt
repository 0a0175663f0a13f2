package com.velvotec.tmutils.utils

/**
 * Persistence helpers that hand this object to TMLiteOrmUtils.
 */
open class TMDBObject {

    fun insert(): Long {
        return TMLiteOrmUtils.insert(this)
    }

    fun delete(): Int {
        return TMLiteOrmUtils.delete(this)
    }

    fun save(): Long {
        return TMLiteOrmUtils.save(this)
    }

}
