// Stand-in for the litesuits ORM, written for this project from what its callers use.
package com.litesuits.orm.db.annotation

/** Table name of an entity class; without it the class's simple name is used. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Table(val value: String)
