/*
 * Binds entity objects into Room insert statements for one of four tables chosen by entityType:
 * downloads, history, media history or news items. Room takes the SQL from createQuery and calls
 * bind for each entity. The placeholder order in each query string must therefore match the
 * 1-based indexes used in the matching bind branch. Every query uses INSERT OR REPLACE, so
 * inserting a row whose key already exists replaces the old row instead of failing.
 */
package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.app.chromux.download.DownloadEntity;
import com.app.chromux.history.data.HistoryEntity;
import com.app.chromux.media.data.MediaHistoryEntity;
import com.app.chromux.news.data.NewsEntity;

public final class RoomInsertAdapter extends EntityInsertionAdapter {
    /**
     * 0 selects downloads, 1 history, 2 media history and any other value news items. bind and
     * createQuery must keep this same mapping.
     */
    public final int entityType;
    public final Object owner;

    public RoomInsertAdapter(Object owner, RoomDatabase roomDatabase, int entityType) {
        super(roomDatabase);
        this.entityType = entityType;
        this.owner = owner;
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        // obj is cast to the entity class of the chosen table, so passing an entity from another
        // table throws ClassCastException.
        switch (this.entityType) {
            case 0:
                DownloadEntity downloadEntity = (DownloadEntity) obj;
                supportSQLiteStatement.bindString(1, downloadEntity.getId());
                supportSQLiteStatement.bindString(2, downloadEntity.getUrl());
                supportSQLiteStatement.bindString(3, downloadEntity.getFileName());
                supportSQLiteStatement.bindString(4, downloadEntity.getMimeType());
                // destination_path is nullable, so a null getter result is bound with bindNull
                // instead of bindString. Columns 6, 12 and 13 use the same pattern.
                if (downloadEntity.getDestinationPath() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, downloadEntity.getDestinationPath());
                }
                if (downloadEntity.getTempPath() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, downloadEntity.getTempPath());
                }
                supportSQLiteStatement.bindString(7, downloadEntity.getStatus());
                supportSQLiteStatement.bindLong(8, downloadEntity.getDownloadedBytes());
                supportSQLiteStatement.bindLong(9, downloadEntity.getTotalBytes());
                // SQLite has no boolean type, so supports_resume is stored as 1 for true and 0 for
                // false.
                supportSQLiteStatement.bindLong(10, downloadEntity.getSupportsResume() ? 1L : 0L);
                supportSQLiteStatement.bindLong(11, downloadEntity.getLastUpdated());
                if (downloadEntity.getCookies() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, downloadEntity.getCookies());
                }
                if (downloadEntity.getUserAgent() == null) {
                    supportSQLiteStatement.bindNull(13);
                    return;
                } else {
                    supportSQLiteStatement.bindString(13, downloadEntity.getUserAgent());
                    return;
                }
            case 1:
                HistoryEntity historyEntity = (HistoryEntity) obj;
                // None of the seven history columns has a null check, so every getter here must
                // return a value.
                supportSQLiteStatement.bindString(1, historyEntity.getId());
                supportSQLiteStatement.bindString(2, historyEntity.getTitle());
                supportSQLiteStatement.bindString(3, historyEntity.getUrl());
                supportSQLiteStatement.bindLong(4, historyEntity.getTimestamp());
                supportSQLiteStatement.bindLong(5, historyEntity.getVisitCount());
                supportSQLiteStatement.bindLong(6, historyEntity.getLastVisit());
                supportSQLiteStatement.bindString(7, historyEntity.getDomain());
                return;
            case 2:
                MediaHistoryEntity mediaHistoryEntity = (MediaHistoryEntity) obj;
                // media_history lists url first, so the entity's url is bound at index 1. duration
                // is the only column here bound as nullable.
                supportSQLiteStatement.bindString(1, mediaHistoryEntity.getUrl());
                supportSQLiteStatement.bindString(2, mediaHistoryEntity.getTitle());
                supportSQLiteStatement.bindString(3, mediaHistoryEntity.getMediaType());
                supportSQLiteStatement.bindString(4, mediaHistoryEntity.getThumbnailUrl());
                supportSQLiteStatement.bindLong(5, mediaHistoryEntity.getTimestamp());
                if (mediaHistoryEntity.getDuration() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, mediaHistoryEntity.getDuration());
                }
                supportSQLiteStatement.bindLong(7, mediaHistoryEntity.getPosition());
                return;
            default:
                NewsEntity newsEntity = (NewsEntity) obj;
                supportSQLiteStatement.bindString(1, newsEntity.getLink());
                supportSQLiteStatement.bindString(2, newsEntity.getTitle());
                supportSQLiteStatement.bindString(3, newsEntity.getDescription());
                supportSQLiteStatement.bindString(4, newsEntity.getImageUrl());
                supportSQLiteStatement.bindLong(5, newsEntity.getPublishDate());
                supportSQLiteStatement.bindString(6, newsEntity.getCategory());
                supportSQLiteStatement.bindString(7, newsEntity.getLanguage());
                supportSQLiteStatement.bindLong(8, newsEntity.getCachedTime());
                // isRead and isBookmarked become 1 or 0. For example, a read but unbookmarked item
                // binds 1 at index 9 and 0 at index 10.
                supportSQLiteStatement.bindLong(9, newsEntity.isRead() ? 1L : 0L);
                supportSQLiteStatement.bindLong(10, newsEntity.isBookmarked() ? 1L : 0L);
                supportSQLiteStatement.bindString(11, newsEntity.getSourceName());
                // videoId is the only nullable news column; every other string field goes through
                // bindString without a check.
                if (newsEntity.getVideoId() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, newsEntity.getVideoId());
                }
                supportSQLiteStatement.bindLong(13, newsEntity.getTrendingLevel());
                supportSQLiteStatement.bindString(14, newsEntity.getAltSources());
                return;
        }
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Each string lists its columns in the same order as the bind indexes above. Adding a
        // column means adding a placeholder here and a bind call at the matching index, or values
        // land in the wrong columns.
        switch (this.entityType) {
            case 0:
                // The thirteen placeholders match the download bind indexes 1 through 13.
                return "INSERT OR REPLACE INTO `downloads` (`id`,`url`,`file_name`,`mime_type`,`destination_path`,`temp_path`,`status`,`downloaded_bytes`,`total_bytes`,`supports_resume`,`last_updated`,`cookies`,`user_agent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 1:
                return "INSERT OR REPLACE INTO `history_table` (`id`,`title`,`url`,`timestamp`,`visitCount`,`lastVisit`,`domain`) VALUES (?,?,?,?,?,?,?)";
            case 2:
                return "INSERT OR REPLACE INTO `media_history` (`url`,`title`,`media_type`,`thumbnail_url`,`timestamp`,`duration`,`position`) VALUES (?,?,?,?,?,?,?)";
            default:
                // The default covers every entityType other than 0, 1 and 2, mirroring the default
                // in bind.
                return "INSERT OR REPLACE INTO `news_items` (`link`,`title`,`description`,`imageUrl`,`publishDate`,`category`,`language`,`cachedTime`,`isRead`,`isBookmarked`,`sourceName`,`videoId`,`trendingLevel`,`altSources`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }
}
