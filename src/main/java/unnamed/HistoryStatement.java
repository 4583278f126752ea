/*
 * The four shared statements of HistoryDaoImpl, chosen by kind: 0 updates a URL's last visit
 * (binds time, then url), 1 deletes one row by id, 2 clears the table, 3 deletes rows last visited
 * before a cutoff. Room compiles each query once and reuses it through acquire and release.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class HistoryStatement extends SharedSQLiteStatement {
    public final int kind;

    public HistoryStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        switch (this.kind) {
            case 0:
                return "UPDATE history_table SET lastVisit = ? WHERE url = ?";
            case 1:
                return "DELETE FROM history_table WHERE id = ?";
            case 2:
                return "DELETE FROM history_table";
            default:
                return "DELETE FROM history_table WHERE lastVisit < ?";
        }
    }
}
