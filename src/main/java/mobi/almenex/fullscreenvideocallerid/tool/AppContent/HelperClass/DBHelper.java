/*
 * Stores per-contact photo references in a single SQLite table, "Contact", keyed by an
 * autoincrement id, where each (name, number) pair must be unique. The write methods use the `db`
 * handle that open() sets, so open() must be called before insertContactPhoto, update or
 * addContact, and close() afterwards. The read methods fetch their own readable handle and work
 * without open(). Single-value lookups return the first matching row's value, or null when nothing
 * matches.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.HelperClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Model.CModel;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The schema version passed to the helper is 1. Because onUpgrade is empty, raising the
     * version would leave the existing table unchanged.
     */
    private static final String database_NAME = "MediaDB";
    private static final String table_contact = "Contact";
    private static final String ID = "id";
    private static final String CONTACTNAME = "name";
    private static final String CONTACTNUMBER = "number";
    private static final String CONTACTPHOTO = "photo";
    private SQLiteDatabase db;
    private SQLiteDatabase sql;


    public DBHelper(Context context) {
        super(context, database_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because of the unique (name, number) constraint, SQLiteDatabase.insert rejects a
        // repeated pair and returns -1, leaving the stored photo untouched. update is the way to
        // change it.
        db.execSQL("CREATE TABLE if not exists " + table_contact + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CONTACTNAME + " TEXT, " + CONTACTNUMBER + " TEXT, " + CONTACTPHOTO + " TEXT,unique (" + CONTACTNAME + "," + CONTACTNUMBER + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void open() {
        db = getWritableDatabase();//Create and/or open a database that will be used for reading and writing.
        sql = getReadableDatabase();//Create and/or open a database.
    }

    /**
     * Requires a prior open(); otherwise both handles are still null.
     */
    public void close() {
        db.close();
        sql.close();
    }

    /**
     * The photo is stored as a text value, such as a URI string, in the same column that
     * addContact fills with bytes.
     */
    public void insertContactPhoto(String name, String number, String photo) throws SQLiteException {
        ContentValues contactValues = new ContentValues();
        // Assign values for each row.
        contactValues.put(CONTACTNAME, name);
        contactValues.put(CONTACTNUMBER, number);
        contactValues.put(CONTACTPHOTO, photo);
        // Insert the row.
        db.insert(table_contact, null, contactValues);
    }

    public void update(String number, String uri) {
        ContentValues values = new ContentValues();
        values.put(CONTACTPHOTO, uri);
        // Every row with this number is changed, whatever its name.
        db.update(table_contact, values, CONTACTNUMBER + "=?", new String[]{number});
    }

    public String getContactPhotoUri(String name) {
        SQLiteDatabase db = getReadableDatabase();
        // The match is by name only. If one name has several numbers, the photo comes from
        // whichever row SQLite returns first.
        Cursor cursor = db.query(table_contact, new String[]{CONTACTPHOTO}, CONTACTNAME + "=?",
                new String[]{name}, null, null, null, null);

        String contactPhotoUri = null;
        if (cursor.moveToFirst()) {
            contactPhotoUri = cursor.getString(cursor.getColumnIndex(CONTACTPHOTO));
        }
        cursor.close();
        return contactPhotoUri;
    }

    public String getName(String number) {
        SQLiteDatabase db = getReadableDatabase();
        String name = null;
        Cursor cursor = db.query(table_contact, new String[]{CONTACTNAME}, CONTACTNUMBER + "=?", new String[]{number},
                null, null, null, null);

        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(CONTACTNAME));

        }
        cursor.close();
        return name;
    }

    /**
     * Each returned CModel carries only a name and a phone number; the photo column is read but
     * never set on the model.
     */
    public List<CModel> getAllContacts() {

        List<CModel> contactList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + table_contact;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                CModel contact = new CModel();
                contact.setName(cursor.getString(cursor.getColumnIndex(CONTACTNAME)));
                contact.setPhone(cursor.getString(cursor.getColumnIndex(CONTACTNUMBER)));


                byte[] img = cursor.getBlob(cursor.getColumnIndex(CONTACTPHOTO));

                BitmapFactory.decodeByteArray(img, 0, img.length);

                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    /**
     * The bytes go into the photo column declared TEXT, which SQLite accepts as a BLOB. The same
     * name-and-number uniqueness applies as in insertContactPhoto.
     */
    public void addContact(String name, String number, byte[] photo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTNAME, name);
        contentValues.put(CONTACTNUMBER, number);
        contentValues.put(CONTACTPHOTO, photo);
        db.insert(table_contact, null, contentValues);
    }
}
