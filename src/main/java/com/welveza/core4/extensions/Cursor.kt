/*
 * Maps every cursor row through consumer into a list and closes the cursor; null gives an empty
 * list.
 */
package com.welveza.core4.extensions

import android.database.Cursor

fun <T> Cursor?.consumeAll(consumer: (Cursor) -> T): List<T> {
    if (this == null) return listOf()

    this.use { cursor ->
        val list = ArrayList<T>()

        if (cursor.moveToFirst()) {
            do {
                list.add(consumer(cursor))
            } while (cursor.moveToNext())
        }

        return list
    }
}
