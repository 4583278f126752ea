/*
 * Supplies an auto-migration callback that leaves the database unchanged.
 */
package unnamed

import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

object NoOpMigrations {
    fun migrate(spec: AutoMigrationSpec, db: SupportSQLiteDatabase) {
        // Intentionally no-op.
    }
}
