// Stand-in for the litesuits ORM, written for this project from what its callers use.
package com.litesuits.orm.db.annotation

import com.litesuits.orm.db.enums.AssignType

/** Marks the primary key field of an entity. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey(val value: AssignType)
