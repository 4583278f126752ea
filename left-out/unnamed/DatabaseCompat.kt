/*
 * Offers static database helpers that reject raw SQL with UnsupportedOperationException and report
 * write-ahead logging as off.
 */
package unnamed

import androidx.sqlite.db.SupportSQLiteDatabase

abstract class DatabaseCompat {
    companion object {
        // Running SQL this way is not supported here
        @JvmStatic
        fun execSql(database: SupportSQLiteDatabase?, sql: String, bindings: Array<Any?>?) {
            throw UnsupportedOperationException()
        }

        /**
         * Returns false for any database, null included.
         */
        @JvmStatic
        fun isWriteAheadEnabled(database: SupportSQLiteDatabase?): Boolean = false
    }
}
