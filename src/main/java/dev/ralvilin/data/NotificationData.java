/*
 * Maps one row of the notification_data table onto a plain object. The column-name constants name
 * the table's fields, and onBind copies the cursor's current row into the matching fields through
 * the setters. The int constants give the values stored in the is_opened and type columns.
 */
package dev.ralvilin.data;

import android.database.Cursor;

import dev.ralvilin.db.DbCursorHolder;

public class NotificationData implements DbCursorHolder{

    /**
     * These names must match the table's columns exactly, because onBind looks each one up by
     * name.
     */
    public static final String TABLE_NAME = "notification_data";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_MESSAGE_ID = "message_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DETAIL = "detail";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_CLICK_ACTION = "click_action";
    public static final String COLUMN_PAIRED_DATA = "paired_data";
    public static final String COLUMN_IS_OPENED = "is_opened";
    public static final String COLUMN_RECEIVED_TIME = "received_time";
    public static final String COLUMN_SENT_TIME = "sent_time";
    public static final String COLUMN_TYPE = "type";

    /**
     * Key names for entries inside the paired data; nothing in this class reads them.
     */
    public static final String PAIR_KEY_TYPE = "TYPE";
    public static final String PAIR_KEY_OBJECT_ID = "OBJECT_ID";
    public static final String PAIR_KEY_PACJOB_ID = "PACJOB_ID";

    /**
     * Values for isOpened: 1 once the notification is opened, 0 before.
     */
    public static final int OPENED = 1;
    public static final int NOT_OPEN = 0;

    /**
     * Codes held in the type field, taken straight from the type column.
     */
    public static final int NOTIFICATION_TYPE_VEHICLE = 1;
    public static final int NOTIFICATION_TYPE_PACJOB = 2;
    public static final int NOTIFICATION_TYPE_REPORT = 3;


    private int id = 0;
    private String messageId = null;
    private String title = null;
    private String detail = null;
    private String username = null;
    private String clickAction = null;
    private String pairedData = null;
    /**
     * New objects start as not opened until onBind or setIsOpened changes this.
     */
    private int isOpened = NOT_OPEN;
    /**
     * Both times stay 0 until they are bound or set.
     */
    private long receivedTime;
    private long sentTime;
    private int type;

    /**
     * Reads only the row the cursor is already on and never moves the cursor, so the caller must
     * position it first. Each column is found by name with getColumnIndex, which returns -1 if the
     * cursor lacks that column, so a query that leaves out any listed column cannot be bound. With
     * SQLite cursors, a NULL in a text column gives null, and a NULL in the id, is_opened, type or
     * time columns gives 0.
     */
    @Override
    public void onBind(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        setMessageId(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_ID)));
        setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        setDetail(cursor.getString(cursor.getColumnIndex(COLUMN_DETAIL)));
        setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
        setClickAction(cursor.getString(cursor.getColumnIndex(COLUMN_CLICK_ACTION)));
        setPairedData(cursor.getString(cursor.getColumnIndex(COLUMN_PAIRED_DATA)));
        setIsOpened(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_OPENED)));
        setReceivedTime(cursor.getLong(cursor.getColumnIndex(COLUMN_RECEIVED_TIME)));
        setSentTime(cursor.getLong(cursor.getColumnIndex(COLUMN_SENT_TIME)));
        setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPairedData() {
        return pairedData;
    }

    public void setPairedData(String pairedData) {
        this.pairedData = pairedData;
    }

    public int getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(int isOpened) {
        this.isOpened = isOpened;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
