// Stand-in for the litesuits ORM, written for this project from what its callers use.
package com.litesuits.orm.db.annotation

/** A field marked with this is not stored in the table. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Ignore
