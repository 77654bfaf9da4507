/*
 * Database helpers that ignore their arguments: execute always throws
 * UnsupportedOperationException, and isOpen always returns false.
 */
package sqlite

import android.annotation.SuppressLint
import androidx.sqlite.db.SupportSQLiteDatabase

object SqlStubs {

    fun execute(db: SupportSQLiteDatabase?, sql: String, @SuppressLint("ArrayReturn") bindArgs: Array<Any?>?) {
        throw UnsupportedOperationException()
    }

    fun isOpen(db: SupportSQLiteDatabase?): Boolean {
        return false
    }
}
