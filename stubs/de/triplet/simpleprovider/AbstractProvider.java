/*
 * Stand-in for SimpleProvider's abstract provider (de.triplet.simpleprovider is not served here),
 * written from the app's calls: getSchemaVersion() is the schema version, onUpgrade(db, old, new)
 * the upgrade hook, mDatabase the open database. It creates one table per public inner class
 * annotated with @Table, one column per @Column String constant, adds newer tables and columns on
 * an upgrade, and serves query/insert/bulkInsert/update/delete/getType for
 * content://<authority>/<table> and <table>/<id>, notifying changes on the URI.
 */
package de.triplet.simpleprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Opens one writable SQLite database per provider class, in a file named from its lowercased full
 * class name plus ".db", and builds its schema by reflection over the public member classes: a new
 * database runs createSince(db, 0), an older one runs createSince(db, oldVersion) and then the
 * subclass's onUpgrade. Each content operation takes the table from the first path segment and,
 * given a second segment, limits the rows to that _id; bulkInsert runs in one transaction and
 * counts only rows whose insert did not return -1.
 */
public abstract class AbstractProvider extends ContentProvider {

    protected SQLiteDatabase mDatabase;

    protected abstract String getAuthority();

    protected int getSchemaVersion() {
        return 1;
    }

    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean onCreate() {
        String name = getClass().getName().toLowerCase(Locale.US) + ".db";
        mDatabase = new Helper(getContext(), name).getWritableDatabase();
        return true;
    }

    private class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name) {
            super(context, name, null, getSchemaVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createSince(db, 0);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createSince(db, oldVersion);
            AbstractProvider.this.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /** Creates the tables, and adds to older tables the columns, that are newer than version. */
    private void createSince(SQLiteDatabase db, int version) {
        for (Class<?> table : getClass().getClasses()) {
            Table annotation = table.getAnnotation(Table.class);
            if (annotation == null) {
                continue;
            }
            List<String> columns = new ArrayList<>();
            for (Field field : table.getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                String definition = constant(field) + " " + column.value().name()
                        + (column.primaryKey() ? " PRIMARY KEY" : "");
                if (annotation.since() <= version && column.since() > version) {
                    db.execSQL("ALTER TABLE " + annotation.value() + " ADD COLUMN " + definition);
                }
                columns.add(definition);
            }
            if (annotation.since() > version) {
                db.execSQL("CREATE TABLE " + annotation.value() + " (" + TextUtils.join(", ", columns) + ")");
            }
        }
    }

    private static String constant(Field field) {
        try {
            return (String) field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The table's name, and with a second path segment the row id added to the selection. */
    private String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = mDatabase.query(table(uri), projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String kind = uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir" : "vnd.android.cursor.item";
        return kind + "/vnd." + getAuthority() + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insert(table(uri), null, values);
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        mDatabase.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (mDatabase.insert(table(uri), null, value) != -1) {
                    count++;
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDatabase.update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDatabase.delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
