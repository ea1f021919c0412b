/*
 * Registers a PhoneStateListener for call-state changes in onCreate and unregisters it in
 * onDestroy. Each change to the ringing state starts Incoming_Call_Activity in a new task, with
 * the caller's number as an extra. Other states start nothing from here.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Service;

import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities.Incoming_Call_Activity;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.HelperClass.CMethods;

/**
 * Watches the call state and opens the full screen call screen when a call rings. It is a
 * notification listener so that Incoming_Call_Activity may hand it to MediaSessionManager.
 */
public class CallingService extends NotificationListenerService {

    /**
     * Kept in a field so onDestroy can pass the same instance with LISTEN_NONE.
     */
    private PhoneStateListener callStateListener;

    @Override
    public void onCreate() {
        super.onCreate();
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Intent intent = new Intent(CallingService.this, Incoming_Call_Activity.class);
                    // A service has no task of its own, so the activity needs a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(CMethods.INCOMING_NUMBER, incomingNumber);
                    startActivity(intent);
                }
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From here every call-state change reaches the listener until onDestroy.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
}
