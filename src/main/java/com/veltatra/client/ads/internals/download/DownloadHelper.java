/*
 * Backs both the download bookkeeping and the segment store of DownloadClient with a single SQLite
 * file holding two tables. Record rows are written by insert, changed by updateState and read
 * through query, which turns each row into a DownloadRecord. Segment rows are written and read
 * through the DownloadTaskStore methods, which are keyed by URL, by file path or by row id. Each
 * instance opens the same named database, and the application context is used so that no Activity
 * is held.
 */
package com.veltatra.client.ads.internals.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltatra.client.ads.internals.download.store.DownloadTaskStore;
import com.veltatra.client.ads.internals.download.task.DownloadSegment;
import com.veltatra.client.ads.internals.utils.IoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of download records and of the own engine's segments. A record's state is one bit
 * flag, so a query by mask can match several states.
 */
public class DownloadHelper extends SQLiteOpenHelper implements DownloadTaskStore {
    private static final String DB_NAME = "ad_download.db";
    /**
     * onUpgrade does nothing, so a change to the schema would need this version and onUpgrade to
     * change together.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_RECORD = "download_record";
    private static final String TABLE_SEGMENT = "segments";

    public DownloadHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * The manager, the engine and the activation monitor each open the database, perhaps at once
     * on different threads, so the tables may already stand.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECORD + " (id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER,"
                + " package_name TEXT, target_package TEXT, ad_key TEXT, deeplink TEXT, mid_download_url TEXT,"
                + " install_urls TEXT, uninstall_urls TEXT, download_urls TEXT, start_install_urls TEXT,"
                + " state INTEGER, init_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SEGMENT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                + " file_path TEXT, start_pos INTEGER, end_pos INTEGER, downloaded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(DownloadRecord record) {
        // initTime is set here and persisted, and ActiveAppMonitor later reads usage events from
        // this time onward.
        record.initTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("download_id", record.downloadId);
        values.put("package_name", record.packageName);
        values.put("target_package", record.targetPackage);
        values.put("ad_key", record.adKey);
        values.put("deeplink", record.deeplink);
        values.put("mid_download_url", record.midDownloadUrl);
        values.put("install_urls", record.installUrls);
        values.put("uninstall_urls", record.uninstallUrls);
        values.put("download_urls", record.downloadUrls);
        values.put("start_install_urls", record.startInstallUrls);
        // The caller's initialState is stored in the state column; rows read back carry it in
        // currentState instead.
        values.put("state", record.initialState);
        values.put("init_time", record.initTime);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return getWritableDatabase().insert(TABLE_RECORD, null, values);
    }

    /**
     * Replaces the whole state value rather than OR-ing in a bit, so a row holds one state at a
     * time. An unknown id updates no row.
     */
    public void updateState(long id, long state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        getWritableDatabase().update(TABLE_RECORD, values, "id=?", new String[]{String.valueOf(id)});
    }

    public void delete(long id) {
        getWritableDatabase().delete(TABLE_RECORD, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * The own engine reuses a URL's download id, so the newest row is the one in progress.
     */
    public DownloadRecord findByDownloadId(long downloadId) {
        List<DownloadRecord> records = query("download_id=?", new Object[]{downloadId}, "id DESC");
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * Rows with a download id come first, the newest first.
     */
    public List<DownloadRecord> queryByDeeplink(String deeplink) {
        // "download_id IS NULL" is 0 for rows with an id and 1 for rows without, so sorting
        // ascending on it puts rows with an id first.
        return query("deeplink=?", new Object[]{deeplink}, "download_id IS NULL, id DESC");
    }

    public List<DownloadRecord> queryByAdKey(String adKey) {
        return query("ad_key=?", new Object[]{adKey});
    }

    public List<DownloadRecord> queryByPackage(String packageName) {
        return query("package_name=?", new Object[]{packageName});
    }

    public List<DownloadRecord> queryByStates(long mask) {
        // Matches rows whose state shares any bit with the mask. A mask of 64 | 128 = 192, for
        // example, returns the rows in state 64 and those in state 128. The mask is bound as text,
        // and SQLite converts it to an integer for the & operator.
        return query("(state & ?) != 0", new Object[]{mask});
    }

    /**
     * args must not be null; pass an empty array when there are no arguments. A null element is
     * bound as the text "null", not as SQL NULL.
     */
    public List<DownloadRecord> query(String selection, Object[] args) {
        return query(selection, args, null);
    }

    private List<DownloadRecord> query(String selection, Object[] args, String orderBy) {
        List<DownloadRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_RECORD, null, selection, toStrings(args),
                null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                int downloadId = cursor.getColumnIndexOrThrow("download_id");
                // A NULL download_id stays null here instead of turning into 0.
                record.downloadId = cursor.isNull(downloadId) ? null : cursor.getLong(downloadId);
                record.packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                record.targetPackage = cursor.getString(cursor.getColumnIndexOrThrow("target_package"));
                record.adKey = cursor.getString(cursor.getColumnIndexOrThrow("ad_key"));
                record.deeplink = cursor.getString(cursor.getColumnIndexOrThrow("deeplink"));
                record.midDownloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("mid_download_url"));
                record.installUrls = cursor.getString(cursor.getColumnIndexOrThrow("install_urls"));
                record.uninstallUrls = cursor.getString(cursor.getColumnIndexOrThrow("uninstall_urls"));
                record.downloadUrls = cursor.getString(cursor.getColumnIndexOrThrow("download_urls"));
                record.startInstallUrls = cursor.getString(cursor.getColumnIndexOrThrow("start_install_urls"));
                // The stored state is read into currentState; initialState stays 0 on records
                // built here.
                record.currentState = cursor.getLong(cursor.getColumnIndexOrThrow("state"));
                record.initTime = cursor.getLong(cursor.getColumnIndexOrThrow("init_time"));
                records.add(record);
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return records;
    }

    /**
     * Every argument is bound as text. SQLite's integer affinity on columns such as download_id
     * still lets numeric comparisons match.
     */
    private static String[] toStrings(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }

    @Override
    public List<DownloadSegment> findSegments(String url) {
        List<DownloadSegment> segments = new ArrayList<>();
        // Segments come back in order of start_pos.
        Cursor cursor = getReadableDatabase().query(TABLE_SEGMENT, null, "url=?", new String[]{url},
                null, null, "start_pos");
        try {
            while (cursor.moveToNext()) {
                DownloadSegment segment = new DownloadSegment();
                segment.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                segment.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                segment.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
                segment.start = cursor.getLong(cursor.getColumnIndexOrThrow("start_pos"));
                segment.end = cursor.getLong(cursor.getColumnIndexOrThrow("end_pos"));
                segment.downloaded = cursor.getLong(cursor.getColumnIndexOrThrow("downloaded"));
                segments.add(segment);
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return segments;
    }

    @Override
    public void insert(DownloadSegment downloadSegment) {
        ContentValues values = segmentValues(downloadSegment);
        values.put("url", downloadSegment.url);
        values.put("file_path", downloadSegment.filePath);
        // The generated row id is written back into the segment, so later update calls can find
        // the row. It is -1 if the insert failed.
        downloadSegment.id = getWritableDatabase().insert(TABLE_SEGMENT, null, values);
    }

    @Override
    public void update(DownloadSegment downloadSegment) {
        // Only the position columns are rewritten; url and file_path keep the values from insert.
        getWritableDatabase().update(TABLE_SEGMENT, segmentValues(downloadSegment), "id=?",
                new String[]{String.valueOf(downloadSegment.id)});
    }

    private static ContentValues segmentValues(DownloadSegment segment) {
        ContentValues values = new ContentValues();
        values.put("start_pos", segment.start);
        values.put("end_pos", segment.end);
        values.put("downloaded", segment.downloaded);
        return values;
    }

    @Override
    public void deleteByUrl(String url) {
        getWritableDatabase().delete(TABLE_SEGMENT, "url=?", new String[]{url});
    }

    @Override
    public void deleteByName(String filePath) {
        // Removes rows by file_path, which DownloadClient fills with the file's absolute path.
        getWritableDatabase().delete(TABLE_SEGMENT, "file_path=?", new String[]{filePath});
    }
}
