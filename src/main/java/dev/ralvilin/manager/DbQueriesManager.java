/*
 * Keeps the app's notification rows in a local SQLite table through one DatabaseHelper. The
 * constructor creates the app root and database directories and opens the database once; reads and
 * writes then go through the helper. Raw SQL reads are limited to the current user from
 * UserManager.getUser, and string values are wrapped by addSingleQuoteInString. Write methods are
 * synchronized on the instance and pass exceptions up, while list reads catch them and return an
 * empty list.
 */
package dev.ralvilin.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbQueriesManager {

    /**
     * Created lazily by getInstance, which does no locking.
     */
    private static DbQueriesManager instance;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    public static DbQueriesManager getInstance() {
        if (instance == null) {
            instance = new DbQueriesManager();
        }
        return instance;
    }

    public DbQueriesManager() {
        this.initialTable();
    }

    /**
     * The two directories are created before the open is attempted. The helper is closed in
     * finally whether or not the open failed, and errors are only printed.
     */
    private void initialTable() {
        if (this.databaseHelper == null) {
            this.databaseHelper = new DatabaseHelper(Contextor.getInstance().getContext());
        }
        if (this.databaseHelper != null) {
            try {
                FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
                FilesUtils.createDirectory(AppConstant.DIR_APP_DB);
                this.databaseHelper.getReadableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.databaseHelper.close();
            }
        }
    }

    public boolean isInTransaction() {
        // False whenever no helper exists, so callers can check this before committing.
        return databaseHelper != null && databaseHelper.isInTransaction();
    }

    public void beginWriteTransaction() {
        // The null checks make these three transaction calls no-ops when no helper exists.
        if (databaseHelper != null) {
            databaseHelper.beginWriteTransaction();
        }
    }

    public void commitWriteTransaction() {
        if (databaseHelper != null) {
            databaseHelper.setTransactionSuccessful();
        }
    }

    public void rollBackWriteTransaction() {
        if (databaseHelper != null) {
            databaseHelper.setTransactionFailed();
        }
    }

    public static String addSingleQuoteInString(String str) {
        // double embedded quotes so the value stays a single SQL string literal
        String escaped = str == null ? null : str.replace("'", "''");
        // Example: O'Neil becomes 'O''Neil'. A null input yields the text null between the two
        // quotes.
        return "'" + escaped + "'";
    }

    public List<NotificationData> getAllNotificationData(int limit) {
        String username = UserManager.getInstance().getUser();
        String query = "SELECT *" +
                " FROM " + "notification_data" +
                " WHERE " + "username" +
                " = " + addSingleQuoteInString(username) +
                " ORDER BY " + "id"
                + " DESC";
        // Rows come newest first by id. If the query throws, this empty list is returned instead.
        List<NotificationData> datas = new ArrayList<>();
        try {
            datas = databaseHelper.getListData(query, NotificationData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    public int countUnReadNotification() {
        Map<String, String> where = new HashMap<>();
        where.put("is_opened", Integer.toString(0));
        // Counts rows whose is_opened equals the string "0", the same text the update methods
        // write for unread.
        return (int) databaseHelper.getCount("notification_data", where);
    }

    public List<NotificationData> getPacJobNotificationData(int limit) {
        String username = UserManager.getInstance().getUser();
        // Same as getAllNotificationData but also requires type = 2.
        String query = "SELECT *" +
                " FROM " + "notification_data" +
                " WHERE " + "username" +
                " = " + addSingleQuoteInString(username) +
                " AND " + "type" + " = " + 2 +
                " ORDER BY " + "id"
                + " DESC";
        List<NotificationData> datas = new ArrayList<>();
        try {
            datas = databaseHelper.getListData(query, NotificationData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Maps each bean getter to its column by hand, so a new column needs a line here as well as in
     * the table.
     */
    public synchronized void insertNotificationData(final NotificationData notificationData) throws Exception {
        ContentValues values = new ContentValues();
        values.put("message_id", notificationData.getMessageId());
        values.put("title", notificationData.getTitle());
        values.put("detail", notificationData.getDetail());
        values.put("username", notificationData.getUsername());
        values.put("paired_data", notificationData.getPairedData());
        values.put("click_action", notificationData.getClickAction());
        values.put("is_opened", notificationData.getIsOpened());
        values.put("received_time", notificationData.getReceivedTime());
        values.put("sent_time", notificationData.getSentTime());
        values.put("type", notificationData.getType());
        databaseHelper.insertData(values, "notification_data");
    }

    public synchronized void updateNotificationOpened(final int id, final boolean isOpened) throws Exception {
        ContentValues valuesUpdate = new ContentValues();
        Map<String, String> whereClause = new HashMap<>();
        // The flag is stored as "1" or "0", which are the values countUnReadNotification compares
        // against.
        valuesUpdate.put("is_opened", Integer.toString(isOpened ? 1 : 0));
        whereClause.put("id", Integer.toString(id));
        databaseHelper.updateData(whereClause, valuesUpdate, "notification_data");
    }

    public synchronized void updateNotificationOpenedByMessageId(final String messageId, final boolean isOpened) throws Exception {
        ContentValues valuesUpdate = new ContentValues();
        Map<String, String> whereClause = new HashMap<>();
        valuesUpdate.put("is_opened", Integer.toString(isOpened ? 1 : 0));
        // Unlike the numeric id above, message_id is passed already wrapped in quotes, so a value
        // like a'b reaches the helper as 'a''b'.
        whereClause.put("message_id", addSingleQuoteInString(messageId));
        databaseHelper.updateData(whereClause, valuesUpdate, "notification_data");
    }

    public synchronized void deleteUserDatabase(String username) throws Exception {
        Map<String, String> whereClause = new HashMap<>();
        // Deletes only the notification rows for that username, quoted the same way.
        whereClause.put("username", addSingleQuoteInString(username));
        databaseHelper.deleteData(whereClause, "notification_data");
    }
}
