package dev.ralvilin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs SQL scripts kept in the app's assets.
 */
public class DatabaseManager {

    /**
     * Runs each statement of the asset script, statements being separated by ";". With
     * transactional true they all run in one transaction, so a failing statement undoes the
     * others.
     *
     * @return the number of statements run
     */
    public static int executeSqlScript(Context context, SQLiteDatabase db, String assetFilename,
                                       boolean transactional) throws IOException {
        String script = readAsset(context, assetFilename);
        // Every ";" ends a statement, so a script may hold ";" only as a separator. The pieces are
        // run in file order.
        String[] statements = script.split(";");
        int count = 0;
        if (transactional) {
            db.beginTransaction();
        }
        try {
            for (String statement : statements) {
                String sql = statement.trim();
                // Blank pieces are skipped and not counted. For example, "A; B;" splits into three
                // pieces and runs two.
                if (sql.length() > 0) {
                    db.execSQL(sql);
                    count++;
                }
            }
            if (transactional) {
                db.setTransactionSuccessful();
            }
        } finally {
            // Without setTransactionSuccessful, which is skipped when execSQL throws,
            // endTransaction rolls back every statement run so far.
            if (transactional) {
                db.endTransaction();
            }
        }
        return count;
    }

    private static String readAsset(Context context, String assetFilename) throws IOException {
        InputStream in = context.getAssets().open(assetFilename);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The asset is read as UTF-8 whatever the device's charset.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
