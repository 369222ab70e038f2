/*
 * Contract for row objects that fill themselves from a cursor row.
 */
package dev.ralvilin.db;

import android.database.Cursor;

import java.io.Serializable;

public interface DbCursorHolder extends Serializable {
	public void onBind(Cursor cursor);
}
