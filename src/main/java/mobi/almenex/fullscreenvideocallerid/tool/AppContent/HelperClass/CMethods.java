/*
 * Static helpers for an incoming-call screen: ending the ringing call, answering it, and turning a
 * phone number into a contact display name. cutCall finishes the passed Activity once the call is
 * ended; answerCall leaves it open. Failures are caught inside each method: cutCall prints the
 * stack trace and answerCall discards it.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.HelperClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class CMethods {
    public static String INCOMING_NUMBER = "incoming_number";

    @SuppressLint("MissingPermission")
    public static void cutCall(final Activity context) {
        try {
            // From Android 9 the telecom service ends the call; the hidden ITelephony is gone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
                context.finish();
                return;
            }
            // Below Android 9, the hidden ITelephony object is reached by reflection, first
            // through getITelephony on the TelephonyManager's runtime class and then through
            // endCall on the returned object. Any reflective failure jumps to the catch, and the
            // activity is left open.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object

            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.invoke(telephonyService); // Invoke it
            context.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void answerCall(Activity context) {
        try {

            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            // On versions before Android 8 this does nothing and has no fallback.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                telecomManager.acceptRingingCall();
            }
        } catch (Exception e) {
        }
    }

    public static String getCallerName(String incomingNumber, Context context) {

        String name = null;
        // The number is URL-encoded so characters such as '#' cannot break the lookup URI path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        // A null cursor returns null rather than "Unknown", so callers can tell a failed query
        // apart from a number with no contact.
        if (cursor == null) {
            return null;
        } else {
            // Only the first matching contact's name is used.
            if (cursor.moveToFirst()) {
                int nameInd = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                name = cursor.getString(nameInd);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (name == null) {
            name = "Unknown";
        }
        return name;
    }
}
