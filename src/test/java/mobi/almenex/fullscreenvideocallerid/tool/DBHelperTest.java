/*
 * Checks DBHelper against Robolectric's database. Adding the same name and number twice keeps one
 * row, and a photo insert under another name sharing the number adds a second. Updating by number
 * changes the photo for every name on it, and lookups of unknown names or numbers give null.
 */
package mobi.almenex.fullscreenvideocallerid.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.HelperClass.DBHelper;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Model.CModel;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void contactsAreStoredOnceAndTheirPhotoIsUpdatedByNumber() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.addContact("Ann", "5550101", new byte[]{1, 2});
        db.addContact("Ann", "5550101", new byte[]{1, 2});
        db.insertContactPhoto("Bob", "5550101", "content://photos/1");

        List<CModel> contacts = db.getAllContacts();
        // Two rows: the repeated Ann is stored once, and Bob's photo insert adds his own row,
        // listed after Ann.
        assertEquals(2, contacts.size());
        assertEquals("Ann", contacts.get(0).getName());
        assertEquals("5550101", contacts.get(0).getPhone());

        // Keyed by phone, so both Ann and Bob, who share 5550101, get the new photo.
        db.update("5550101", "content://photos/2");
        assertEquals("content://photos/2", db.getContactPhotoUri("Ann"));
        assertEquals("content://photos/2", db.getContactPhotoUri("Bob"));
        // With two names on one number, the lookup gives Ann, the one stored first.
        assertEquals("Ann", db.getName("5550101"));
        assertNull(db.getName("5550199"));
        assertNull(db.getContactPhotoUri("Nobody"));
        db.close();
    }
}
