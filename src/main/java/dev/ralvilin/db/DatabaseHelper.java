/*
 * Wraps an on-device SQLite database. The constructor places the file under the app's database
 * directory, and onCreate builds the schema from a bundled SQL script. Write methods share the
 * `db` field: they reopen it on demand and close it after each call unless a transaction is
 * active. Readers get the helper's writable database and close it only when neither SQLite nor the
 * isInTransaction flag reports a transaction. A multi-step write runs as beginWriteTransaction,
 * then the write calls, then setTransactionSuccessful or setTransactionFailed. Query rows become
 * objects when DbCursorHolder.onBind is called on a new instance of the requested class.
 */
package dev.ralvilin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.FilesUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final static String LOG = DatabaseHelper.class.getSimpleName();

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = ".THGPS.db";
	private Context context;
	/**
	 * Handle shared by the write methods and the transaction calls. It is null until the first
	 * write or transaction, and closeDB leaves it closed but not null.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Volatile so that threads polling it, such as readers and checkDBLock, see the change made by
	 * the transaction thread. beginWriteTransaction sets it, and the two ending methods clear it.
	 */
	private volatile boolean isInTransaction = false;

	public  DatabaseHelper(Context context) {
		// The name given to SQLiteOpenHelper joins AppConstant.DIR_APP_DB with the file name, so
		// the database is opened at that path.
		super(context, AppConstant.DIR_APP_DB + File.separator
				+ DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {

			FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
			FilesUtils.createDirectory(AppConstant.DIR_APP_DB);
			// Errors from the script are logged and thrown on, so a failed setup is rolled back,
			// the database is not marked as version 1 and the next open creates it again.
			DatabaseManager.executeSqlScript(context, db,
					"sql/initialDatabase.sql", true);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass().getSimpleName(), "Error : " + e.toString());
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With DATABASE_VERSION at 1 this is not reached until the version is raised. It then
		// reruns the whole creation script against the existing database, so that script has to
		// cope with tables that already exist.
		onCreate(db);
	}

	/**
	 * Android ties the transaction to the calling thread, so the writes and the ending call belong
	 * on that same thread. The write methods reuse the handle stored here and skip closing it
	 * because inTransaction() is true.
	 */
	public void beginWriteTransaction() {
		db = this.getWritableDatabase();
		// Write-ahead logging lets the readers' queries run alongside this open write transaction
		// instead of waiting for it.
		db.enableWriteAheadLogging();
		db.beginTransaction();
		isInTransaction = true;
		Log.i(this.getClass().getSimpleName(), "[TRANSACTION] --> STARTED ");
	}

	public void setTransactionSuccessful() {

		// The flag is cleared before the checks, so threads waiting in checkDBLock are released
		// even when no transaction is open on db.
		isInTransaction = false;
		if (this.db != null && this.db.isOpen() && this.db.inTransaction()) {
			// Marking the transaction successful before endTransaction makes it a commit.
			// setTransactionFailed skips this step, so its endTransaction rolls back.
			this.db.setTransactionSuccessful();
			this.db.endTransaction();
			Log.i(this.getClass().getSimpleName(), "[TRANSACTION] --> COMMITTED ");

			// The next write reopens the handle through getWritableDatabase.
			this.closeDB();
		}
	}

	public void setTransactionFailed() {
		isInTransaction = false;
		if (this.db != null && this.db.isOpen() && this.db.inTransaction()) {
			this.db.endTransaction();
			Log.i(this.getClass().getSimpleName(), "[TRANSACTION] --> ROLL BACK !!! ");
			this.closeDB();
		}
	}

	public boolean isInTransaction() {
		return isInTransaction;
	}

	/**
	 * True only while the shared handle is open and the current thread holds its connection, for
	 * example inside a transaction begun on this thread.
	 */
	public boolean isLock() {
		return this.db != null && this.db.isOpen()
				&& this.db.isDbLockedByCurrentThread();
	}

	/**
	 * @return row IDs of the inserted rows
	 */
	public synchronized long[] insertData(List<ContentValues> contentValues_list,
										  String tablename) throws Exception {


		// A previous call that ran outside a transaction closed the handle, so it is reopened
		// here.
		if (this.db == null || !this.db.isOpen()) {
			this.db = this.getWritableDatabase();
		}
		// Holds one row ID per input, in input order. An empty list gives an empty array and
		// inserts nothing.
		long[] affectedRows = new long[contentValues_list.size()];

		for (int i = 0; i < contentValues_list.size(); i++) {
			// insertOrThrow throws on a constraint failure. The remaining values are then skipped,
			// and outside a transaction the rows already inserted stay.
			affectedRows[i] = this.db.insertOrThrow(tablename, null, contentValues_list.get(i));
		}

		// Inside a transaction the handle stays open; closing it would end the caller's
		// transaction.
		if (!this.db.inTransaction()) {
			this.closeDB();
		}
		Log.i(getClass().getSimpleName(),
				(this.db.isOpen() && this.db.inTransaction()? "[TRANSACTION] ":"")
						+"[ INSERT TABLE = '" + tablename + "']"
						+ " [AFFECTED = " + affectedRows.length + " ROWS ]");

		return affectedRows;
	}

	/**
	 * @return row ID of the inserted row
	 */
	public synchronized long insertData(ContentValues contentValue,
										String tablename) throws Exception {
		if (this.db == null || !this.db.isOpen()) {
			this.db = this.getWritableDatabase();
		}
		long affectedRow = this.db.insertOrThrow(tablename, null,
				contentValue);
		Log.i(getClass().getSimpleName(),
				(this.db.isOpen() && this.db.inTransaction()? "[TRANSACTION] ":"")
						+"[ INSERT TABLE = '" + tablename + "']"
						+ " [ID = " + affectedRow + " ]");

		if (!this.db.inTransaction()) {
			this.closeDB();
		}

		return affectedRow;

	}

	/**
	 * @return number of affected rows
	 */
	public synchronized long updateData(Map<String, String> whereCondition, ContentValues contentValue, String tableName)
			throws Exception {
		if (this.db == null || !this.db.isOpen()) {
			this.db = this.getWritableDatabase();
		}
		// Joins the map entries as key=value with AND, in the map's iteration order. Values are
		// inserted as written, so text values must carry their own quotes. For example, {id=5,
		// status='A'} gives "id=5 AND status='A'".
		String strWhere = "";
		long affectRow = 0;
		// With an empty map no update runs, 0 is returned and the handle is not closed.
		if (whereCondition.size() > 0) {
			int idx = 0;
			for (Map.Entry<String, String> map : whereCondition.entrySet()) {
				idx++;
				strWhere += map.getKey() + "=" + map.getValue();
				if (idx != whereCondition.size())
					strWhere += " AND ";
			}

			affectRow = this.db.update(tableName, contentValue, strWhere, null);
			Log.i(getClass().getSimpleName(),
					(this.db.isOpen() && this.db.inTransaction()? "[TRANSACTION] ":"")
							+"[ UPDATE TABLE = '" + tableName + "']"
							+ " [AFFECTED = " + affectRow + " ROWS ]");

			if (!this.db.inTransaction()) {
				this.closeDB();
			}
		}

		return affectRow;

	}

	public synchronized long deleteAllData(String tableName) throws Exception {
		if (this.db == null || !this.db.isOpen()) {
			this.db = this.getWritableDatabase();
		}
		String strWhere = "";
		long affectRow = 0;

		// An empty where clause is treated as "no WHERE", so every row of the table is deleted and
		// their count is returned.
		affectRow = this.db.delete(tableName, strWhere, null);
		Log.i(getClass().getSimpleName(),
				(this.db.isOpen() && this.db.inTransaction()? "[TRANSACTION] ":"")
						+"[ DELETE DATA IN TABLE = '" + tableName + "']"
						+ " [AFFECTED = " + affectRow + " ROWS ]");

		if (!this.db.inTransaction()) {
			this.closeDB();
		}

		return affectRow;

	}

	public synchronized long deleteData(Map<String, String> whereCondition, String tableName)
			throws Exception {
		if (this.db == null || !this.db.isOpen()) {
			this.db = this.getWritableDatabase();
		}
		String strWhere = "";
		long affectRow = 0;
		// An empty map leads to the else branch, which deletes every row in the table.
		if (whereCondition.size() > 0) {
			int idx = 0;
			for (Map.Entry<String, String> map : whereCondition.entrySet()) {
				idx++;
				strWhere += map.getKey() + "=" + map.getValue();
				if (idx != whereCondition.size())
					strWhere += " AND ";
			}

			affectRow = this.db.delete(tableName, strWhere, null);
		} else {
			affectRow = this.db.delete(tableName, strWhere, null);
		}

		Log.i(getClass().getSimpleName(),
				(this.db.isOpen() && this.db.inTransaction()? "[TRANSACTION] ":"")
						+"[ DELETE DATA IN TABLE = '" + tableName + "']"
						+ " [AFFECTED = " + affectRow + " ROWS ]");

		if (!this.db.inTransaction()) {
			this.closeDB();
		}

		return affectRow;

	}

	public synchronized long[] deleteData(List<Map<String, String>> whereCondition_list, String tableName)
			throws Exception {
		if (this.db == null || !this.db.isOpen()) {
			this.db = this.getWritableDatabase();
		}
		String strWhere = "";
		// Stays null when the list is empty, and that null is returned.
		long[] affectRow = null;
		if (whereCondition_list.size() > 0) {
			affectRow = new long[whereCondition_list.size()];

			for (int i = 0; i < whereCondition_list.size(); i++) {
				// Each map is deleted in turn and its count is stored at the same index. An empty
				// map in the list deletes every remaining row.
				if (whereCondition_list.get(i).size() > 0) {
					strWhere = "";

					int idx = 0;
					for (Map.Entry<String, String> map : whereCondition_list
							.get(i).entrySet()) {
						idx++;
						strWhere += map.getKey() + "=" + map.getValue();
						if (idx != whereCondition_list.get(i).size())
							strWhere += " AND ";
					}

					affectRow[i] = this.db.delete(tableName, strWhere, null);
				} else {
					strWhere = "";
					affectRow[i] = this.db.delete(tableName, strWhere, null);
				}
				// The AFFECTED figure logged here is the number of conditions, not the number of
				// rows deleted.
				Log.i(getClass().getSimpleName(),
						(this.db.isOpen() && this.db.inTransaction()? "[TRANSACTION] ":"")
								+"[ DELETE DATA IN TABLE = '" + tableName + "']"
								+ " [AFFECTED = " + affectRow.length + " ROWS ]");
			}
		}

		if (!this.db.inTransaction()) {
			this.closeDB();
		}

		return affectRow;

	}

	/**
	 * Runs the statement in its own transaction; always returns null.
	 */
	public synchronized long[] execSQL(String query, String tableName)
			throws Exception {

		// Wraps the single statement in a transaction. The finally block ends it, committing only
		// if execSQL returned, and closes the handle even when the statement throws.
		SQLiteDatabase execSQL_db = this.getWritableDatabase();
		execSQL_db.beginTransaction();

		try {

			execSQL_db.execSQL(query);
			execSQL_db.setTransactionSuccessful();

		} finally {
			execSQL_db.endTransaction();
			execSQL_db.close();

		}

		long[] affectedRows = null;

		return affectedRows;
	}

	public synchronized <T> ArrayList<T> getListData(String query, Class<T> dataClass)
			throws Exception {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		ArrayList<T> dataList = new ArrayList<T>();
		Cursor cursor = null;
		DbCursorHolder dbCursorHolder = null;
		try {

			cursor = sqLiteDatabase.rawQuery(query, null);
			Log.i(getClass().getSimpleName(),
					(sqLiteDatabase.isOpen() && sqLiteDatabase.inTransaction()? "[TRANSACTION] ":"")
                            +"[ SQL = '" + query + "']"
							+ " [FOUND = " + cursor.getCount() + " ROWS ]");
			if (cursor.moveToFirst()) {
				dataList = new ArrayList<T>();
				do {

					// dataClass must implement DbCursorHolder and have an accessible no-argument
					// constructor. Otherwise newInstance throws or the cast fails.
					dbCursorHolder = (DbCursorHolder) dataClass.newInstance();
					// The cursor sits on the current row, so onBind reads just that row's columns.
					dbCursorHolder.onBind(cursor);

					dataList.add((T) dbCursorHolder);

				} while (cursor.moveToNext());

			}

		} finally {

			if (cursor != null)
				cursor.close();
			// The handle stays open while a transaction is active, on this thread or one begun by
			// beginWriteTransaction on another, so that transaction is not cut off.
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()
					&& !sqLiteDatabase.inTransaction() && !isInTransaction)
				sqLiteDatabase.close();
		}
		// An empty result gives an empty list, not null.
		return dataList;
	}

	/**
	 * @return the last row of the result bound to dataClass, or null when there is none
	 */
	public synchronized <T> T getData(String query, Class<T> dataClass)
			throws Exception {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		T item = null;
		Cursor cursor = null;
		DbCursorHolder dbCursorHolder = null;

		try {

			cursor = sqLiteDatabase.rawQuery(query, null);
			Log.i(getClass().getSimpleName(),
					(sqLiteDatabase.isOpen() && sqLiteDatabase.inTransaction()? "[TRANSACTION] ":"")
							+"[ SQL = '" + query + "']"
							+ " [FOUND = " + cursor.getCount() + " ROWS ]");
			if (cursor.moveToFirst()) {
				// Every row is bound and overwrites item. A three-row result therefore builds
				// three objects and returns the third.
				do {
					dbCursorHolder = (DbCursorHolder) dataClass.newInstance();
					dbCursorHolder.onBind(cursor);
					item = (T) dbCursorHolder;
				} while (cursor.moveToNext());

			}

		} finally {

			if (cursor != null)
				cursor.close();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()
					&& !sqLiteDatabase.inTransaction() && !isInTransaction)
				sqLiteDatabase.close();

		}
		return item;
	}

	/**
	 *
	 * @param column
	 *            ชื่อ column ที่ต้องการ MAX
	 * @param tableName
	 *            ชื่อ table ที่ใช้ QUERY
	 * @param whereCondition
	 *            เฉพาะ ที่มากกว่า WHERE AND
	 */
	public synchronized long getMax(String tableName, String column,
									Map<String, String> whereCondition) {

		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		long max = 0;
		Cursor cursor = null;

		// The alias "max" is read back by name below. An aggregate without GROUP BY yields exactly
		// one row, so moveToFirst succeeds even on an empty table.
		String query = " SELECT MAX(" + column + ") as max FROM " + tableName;

		// A null or empty map adds no WHERE clause, so the maximum is taken over the whole table.
		if (whereCondition != null && whereCondition.size() > 0) {
			String strWhere = " WHERE ";
			int idx = 0;
			for (Map.Entry<String, String> map : whereCondition.entrySet()) {
				idx++;
				strWhere += map.getKey() + "=" + map.getValue();
				if (idx != whereCondition.size())
					strWhere += " AND ";
			}
			query += strWhere;
		}

		try {

			cursor = sqLiteDatabase.rawQuery(query, null);
			Log.i(getClass().getSimpleName(),
					(sqLiteDatabase.isOpen() && sqLiteDatabase.inTransaction()? "[TRANSACTION] ":"")
							+"[ SQL = '" + query + "']"
							+ " [FOUND = " + cursor.getCount() + " ROWS ]");
			if (cursor.moveToFirst()) {
				max = cursor.getLong(cursor.getColumnIndex("max"));

			}

		} finally {
			if (cursor != null)
				cursor.close();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()
					&& !sqLiteDatabase.inTransaction() && !isInTransaction)
				sqLiteDatabase.close();

		}
		return max;
	}

	/**
	 *
	 * @param column
	 *            ชื่อ column ที่ต้องการ MAX
	 * @param tableName
	 *            ชื่อ table ที่ใช้ QUERY
	 * @param whereCondition
	 *            เฉพาะ ที่มากกว่า WHERE AND
	 */
	public synchronized Date getMaxDate(String tableName, String column,
										Map<String, String> whereCondition) {

		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		Date max = null;
		Cursor cursor = null;

		// MAX compares the stored text. For the fixed-width "yyyy-MM-dd HH:mm:ss" layout parsed
		// below, text order matches time order.
		String query = " SELECT MAX(" + column + ") as max FROM " + tableName;

		if (whereCondition != null && whereCondition.size() > 0) {
			String strWhere = " WHERE ";
			int idx = 0;
			for (Map.Entry<String, String> map : whereCondition.entrySet()) {
				idx++;
				strWhere += map.getKey() + "=" + map.getValue();
				if (idx != whereCondition.size())
					strWhere += " AND ";
			}
			query += strWhere;
		}

		try {

			cursor = sqLiteDatabase.rawQuery(query, null);
			Log.i(getClass().getSimpleName(),
					(sqLiteDatabase.isOpen() && sqLiteDatabase.inTransaction()? "[TRANSACTION] ":"")
							+"[ SQL = '" + query + "']"
							+ " [FOUND = " + cursor.getCount() + " ROWS ]");
			if (cursor.moveToFirst()) {
				// NULL or empty text, as on an empty table, leaves the result null. The format
				// parses in the default time zone, and a parse failure is printed and also returns
				// null.
				String maxString = cursor.getString(cursor.getColumnIndex("max"));
				if(BeanUtils.isNotEmpty(maxString)) {
					SimpleDateFormat sqlDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						max = sqlDateFormat.parse(maxString);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

		} finally {
			if (cursor != null)
				cursor.close();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()
					&& !sqLiteDatabase.inTransaction() && !isInTransaction)
				sqLiteDatabase.close();

		}
		return max;
	}

	/**
	 *
	 * @param tableName
	 *            ชื่อ table ที่ใช้ QUERY
	 * @param whereCondition
	 *            เฉพาะ ที่มากกว่า WHERE AND
	 */
	public synchronized long getCount(String tableName, Map<String, String> whereCondition) {

		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		long count = 0;
		Cursor cursor = null;

		// COUNT always produces one row, so the value is read by its alias "count".
		String query = " SELECT COUNT(1) as count FROM " + tableName;

		if (whereCondition != null && whereCondition.size() > 0) {
			String strWhere = " WHERE ";
			int idx = 0;
			for (Map.Entry<String, String> map : whereCondition.entrySet()) {
				idx++;
				strWhere += map.getKey() + "=" + map.getValue();
				if (idx != whereCondition.size())
					strWhere += " AND ";
			}
			query += strWhere;
		}

		try {

			cursor = sqLiteDatabase.rawQuery(query, null);
			Log.i(getClass().getSimpleName(),
					(sqLiteDatabase.isOpen() && sqLiteDatabase.inTransaction()? "[TRANSACTION] ":"")
							+"[ SQL = '" + query + "']"
							+ " [FOUND = " + cursor.getCount() + " ROWS ]");
			if (cursor.moveToFirst()) {

				count = cursor.getLong(cursor.getColumnIndex("count"));
			}

		} finally {
			if (cursor != null)
				cursor.close();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()
					&& !sqLiteDatabase.inTransaction() && !isInTransaction)
				sqLiteDatabase.close();

		}
		return count;
	}

	/**
	 *
	 * @param query
	 *            Full query SQL
	 */
	public synchronized long getCount(String query) {

		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		long count = 0;
		Cursor cursor = null;

		try {

			cursor = sqLiteDatabase.rawQuery(query, null);
			Log.i(getClass().getSimpleName(),
					(sqLiteDatabase.isOpen() && sqLiteDatabase.inTransaction()? "[TRANSACTION] ":"")
							+"[ SQL = '" + query + "']"
							+ " [FOUND = " + cursor.getCount() + " ROWS ]");
			if (cursor.moveToFirst()) {

				// Reads the first column of the first row, so the caller's query must put the
				// count there.
				count = cursor.getLong(0);
			}

		} finally {
			if (cursor != null)
				cursor.close();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()
					&& !sqLiteDatabase.inTransaction() && !isInTransaction)
				sqLiteDatabase.close();

		}
		return count;
	}

	/**
	 * Closes the shared handle when it is open. Otherwise it gets the helper's database through
	 * getReadableDatabase, which opens it if needed, and closes that.
	 */
	public void closeDB() {
		if (this.db != null && this.db.isOpen()) {
			db.close();
		}else {
			SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
		}
	}

	/**
	 * Blocks the calling thread, checking the flag every 1000 ms until an ending call clears it.
	 * An interrupt is logged and the wait continues. Called on the transaction's own thread before
	 * ending it, this never returns.
	 */
	public void checkDBLock(String transactionFrom){
		Log.i(this.getClass().getSimpleName(),
				"[FROM: "+transactionFrom+"] DB lock checker : preparing");
		Log.i(this.getClass().getSimpleName(),
				"[FROM: "+transactionFrom+"] DB lock checker : started");
		while (this.isInTransaction()) {
			Log.i(this.getClass().getSimpleName(),
					"[FROM: "+transactionFrom+"] DB lock checker : DB locked by transaction");
			try {
				Log.i(this.getClass().getSimpleName(),
						"[FROM: "+transactionFrom+"] DB lock checker : wait 1000ms.");

				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.i(this.getClass().getSimpleName(), "[FROM: "+transactionFrom+"] Waiting didnt work!!");
				e.printStackTrace();
			}
		}
		Log.i(this.getClass().getSimpleName(),
				"[FROM: "+transactionFrom+"] DB lock checker : finished");
	}
}
