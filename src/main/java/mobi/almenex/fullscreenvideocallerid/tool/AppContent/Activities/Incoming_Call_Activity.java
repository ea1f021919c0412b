/*
 * Shows a full-screen incoming-call screen that plays the saved caller video in a loop, shows the
 * caller's number and looked-up name, and lets the user answer or decline. onCreate reads the
 * number from the launching intent, binds views from the shared preferences, opens the database
 * helper, takes the first camera id and registers a call-state listener, which onDestroy removes.
 * The listener keeps the screen awake over the lock screen while ringing, switches the torch off
 * once the call is answered or ends, and closes the screen on idle. Both buttons switch the torch
 * off first, then either answer by a method chosen from the API level or hand the decline to
 * CMethods.cutCall.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.HelperClass.CMethods;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.HelperClass.DBHelper;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Service.CallingService;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;
import mobi.almenex.fullscreenvideocallerid.tool.R;

public class Incoming_Call_Activity extends Activity implements View.OnClickListener {

    private SharedPreferences sharedPreferences;
    /**
     * Number passed in the launching intent; inside onCallStateChanged the listener's parameter of
     * the same name hides this field.
     */
    String incomingNumber;
    private VideoView videoView;
    private ImageView mDecline, mReceive;
    private TextView mContactName, mContactNumber, mLocation;
    private DBHelper mDBHelper;
    private TelephonyManager telephonyManager;
    private PhoneStateListener callStateListener;

    /**
     * camera and params are filled by getCamera and read by the flash helpers; isFlashOn keeps
     * turnOnFlash and turnOffFlash from repeating their work.
     */
    private Camera camera;
    private boolean isFlashOn;
    private boolean hasFlash;
    Camera.Parameters params;

    /**
     * On API 23 and up the torch is switched through mCameraManager with mCameraId; older versions
     * open the legacy Camera instead.
     */
    private CameraManager mCameraManager;
    private String mCameraId;

    Uri callerImageUri = null;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);

        // The launching intent must carry extras: getExtras returns null without them, and the
        // getString call would then throw.
        Bundle b = getIntent().getExtras();
        incomingNumber = b.getString(CMethods.INCOMING_NUMBER);

        bindViews(Incoming_Call_Activity.this);
        mDBHelper = new DBHelper(this);
        mDBHelper.open();

        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Uses the first listed camera for the torch. With no cameras the index throws,
                // the catch logs it and mCameraId stays null, so later setTorchMode calls fail
                // inside their own catches.
                mCameraId = mCameraManager.getCameraIdList()[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mReceive.setOnClickListener(Incoming_Call_Activity.this);
        mDecline.setOnClickListener(Incoming_Call_Activity.this);

        try {
            callStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        // Keeps the screen on, turns it on, shows the window over the lock screen
                        // and dismisses the keyguard, so the video screen is visible while the
                        // phone rings.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        try {
                            // Below API 23 the legacy camera is opened, set to flash off, its
                            // preview stopped and the camera released, so this screen doesn't keep
                            // holding it. Camera.open throws if another client holds the camera,
                            // and the catch absorbs that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mCameraManager.setTorchMode(mCameraId, false);
                            } else {
                                camera = Camera.open();
                                switchFlashOff(camera);
                                camera.stopPreview();
                                camera.release();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Idle means the call ended or was missed, so the screen closes even if no
                        // button was pressed.
                        finish();
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                        // Off-hook only switches the torch off; the screen stays until idle
                        // arrives or a button closes it.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mCameraManager.setTorchMode(mCameraId, false);
                            } else {
                                camera = Camera.open();
                                switchFlashOff(camera);
                                camera.stopPreview();
                                camera.release();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            // If the telephony service is unavailable, no call-state callbacks arrive, so nothing
            // closes the screen when the call ends.
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // onDestroy unregisters the listener.
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs getCamera to have set both camera and params; otherwise it returns without turning
     * anything on. It re-reads the parameters before setting torch mode, then starts the preview
     * and sets the flag.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            isFlashOn = true;
        }
    }

    /**
     * Opens the camera at most once; if opening fails, camera and params stay null and both flash
     * helpers do nothing.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Acts only when isFlashOn is set and the camera was obtained; it sets flash off, stops the
     * preview and clears the flag.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashOn = false;
        }
    }

    private void bindViews(Incoming_Call_Activity mIncomingCallActivityContext) {

        // Same preference file that VideoListActivity writes the selected video path to.
        sharedPreferences = getApplicationContext().getSharedPreferences(Utils.PREFNAME, Context.MODE_PRIVATE);

        videoView = mIncomingCallActivityContext.findViewById(R.id.videoView);
        // When no video was saved, the URI is parsed from the single-space default.
        videoView.setVideoURI(Uri.parse(sharedPreferences.getString(Utils.PREFSELECTEDVIDEO, " ")));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(100, 100);
                // Looping repeats the video for as long as the screen stays up.
                mediaPlayer.setLooping(true);
            }
        });
        videoView.start();

        mReceive = mIncomingCallActivityContext.findViewById(R.id.receive);
        mDecline = mIncomingCallActivityContext.findViewById(R.id.decline);


        // Icon paths are stored as URI strings; missing keys also fall back to a single space.
        String receiveIconPath = sharedPreferences.getString(Utils.PREFRECEIVEICONPATH, " ");
        String declineIconPath = sharedPreferences.getString(Utils.PREFDECLINEICONPATH, " ");

        mReceive.setImageURI(Uri.parse(receiveIconPath));
        mDecline.setImageURI(Uri.parse(declineIconPath));
        mReceive.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_translate2));
        mDecline.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_translate));


        mContactName = mIncomingCallActivityContext.findViewById(R.id.contactname);
        mContactNumber = mIncomingCallActivityContext.findViewById(R.id.contactnumber);
        mLocation = mIncomingCallActivityContext.findViewById(R.id.location);
    }

    /** Applies flash off to an opened camera; parameters take effect only once set back. */
    private static void switchFlashOff(Camera camera) {
        Camera.Parameters off = camera.getParameters();
        off.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(off);
    }

    /**
     * Returns null instead of throwing when the camera can't be opened.
     */
    private Camera getCameraInstance() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
        }
        return camera;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.receive:
                try {
                    // The torch goes off before answering, whichever answer path runs below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mCameraManager.setTorchMode(mCameraId, false);
                    } else {
                        Camera camera = Camera.open();
                        switchFlashOff(camera);
                        camera.stopPreview();
                        camera.release();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Worked cases: API 23 takes the media-session path, API 26 calls
                // CMethods.answerCall, and API 19 sends headset-hook broadcasts. Only API 21 to 25
                // uses media sessions.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {


                    try {
                        MediaSessionManager manager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                        // CallingService is passed as the notification-listener component; the
                        // platform throws SecurityException unless that listener is enabled, and
                        // the catch below logs it.
                        List<MediaController> controllers = manager.getActiveSessions(new ComponentName(getApplicationContext(), CallingService.class));
                        for (int i = 0; i < controllers.size(); i++) {
                            MediaController mediaController = controllers.get(i);
                            String pkg = mediaController.getPackageName();
                            // Only the telecom session gets the headset-hook release, which
                            // answers the ringing call. If no such session is found, the loop ends
                            // without finishing and the screen stays open.
                            if ("com.android.server.telecom".equals(pkg)) {
                                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                                mediaController.dispatchMediaButtonEvent(event);
                                Log.i("nikki", "run: first con");
                                finish();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("nikki", "onClick: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        CMethods.answerCall(this);
                        Log.i("nikki", "run: second con");
                        finish();
                    } else {
                        // Sends a press and then a release of the headset hook as ordered
                        // broadcasts that only receivers holding CALL_PRIVILEGED get; the down
                        // event goes first so the pair reads as one button click.
                        Intent headsetHookIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_HEADSETHOOK);
                        headsetHookIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                        sendOrderedBroadcast(headsetHookIntent, "android.permission.CALL_PRIVILEGED");

                        headsetHookIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_HEADSETHOOK);
                        headsetHookIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                        sendOrderedBroadcast(headsetHookIntent, "android.permission.CALL_PRIVILEGED");
                        Log.i("nikki", "run: last con");
                        finish();

                    }
                }
                break;
            case R.id.decline:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mCameraManager.setTorchMode(mCameraId, false);
                    } else {
                        Camera camera = Camera.open();
                        switchFlashOff(camera);
                        camera.stopPreview();
                        camera.release();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // cutCall closes the screen once it has ended the call; otherwise the screen
                // closes when the idle call state arrives.
                CMethods.cutCall(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the name lookup throws, the number stays and the name shows as Unknown.
            mContactNumber.setText(incomingNumber);
            mContactName.setText(CMethods.getCallerName(incomingNumber, this));
        } catch (Exception e) {
            try {
                mContactNumber.setText(incomingNumber);
                mContactName.setText("Unknown");
            } catch (Exception ex) {
                return;
            }
        }
        try {
            // Failures of the photo lookup are swallowed so the call screen still shows.
            mDBHelper.getContactPhotoUri(CMethods.getCallerName(incomingNumber, this));
        } catch (Exception ex) {

        }


    }

    @Override
    protected void onDestroy() {
        if (telephonyManager != null) {
            // LISTEN_NONE stops the callbacks, so a later state change can't call finish() or
            // touch the camera for a destroyed screen.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Closes the helper opened in onCreate.
        mDBHelper.close();
        super.onDestroy();
    }
}
