CREATE TABLE IF NOT EXISTS notification_data (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    message_id TEXT,
    title TEXT,
    detail TEXT,
    username TEXT,
    click_action TEXT,
    paired_data TEXT,
    is_opened INTEGER NOT NULL DEFAULT 0,
    received_time INTEGER,
    sent_time INTEGER,
    type INTEGER
);
