/*
 * Lets the user pick one answer and decline icon pair from a grid and keeps that choice in three
 * places: a position and two android.resource URIs in shared preferences, plus static fields of
 * Utils that other screens read. onCreate opens the preferences and fills the grid from
 * Utils.iconList, then re-applies the saved position through selectIcon. Because of that, the
 * Utils fields and the marker are set even when the user taps nothing. Each creation also starts
 * CallingService and requests the runtime permissions.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Adapters.IconAdapter;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.IconModel;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Service.CallingService;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;
import mobi.almenex.fullscreenvideocallerid.tool.R;

/**
 * Launcher screen: picks the answer and decline icon pair, opens the video list, and starts the
 * service that watches for calls.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Requested all at once in onCreate with request code 1, right after the service is started.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.CAMERA};

    /**
     * Assigned in onCreate before the first selectIcon call, which writes to it.
     */
    private SharedPreferences sharedPreferences;
    private IconAdapter iconAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPreferences = getApplicationContext().getSharedPreferences(Utils.PREFNAME, Context.MODE_PRIVATE);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(Utils.setFontMain(this));

        // Runs before the adapter is built over Utils.iconList, which selectIcon also indexes by
        // position.
        Utils.getIcons();
        iconAdapter = new IconAdapter(this, Utils.iconList);
        GridView gvIcons = (GridView) findViewById(R.id.gvIcons);
        gvIcons.setAdapter(iconAdapter);
        gvIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIcon(position);
            }
        });
        // Re-applies the saved pair, or position 0 on first run, so the static URIs and
        // preferences are filled at start; the saved position must stay below the list size
        // because iconList.get is indexed by it.
        selectIcon(sharedPreferences.getInt(Utils.PREFSELECTEDICONPOS, 0));

        TextView tvSelectVideo = (TextView) findViewById(R.id.tvSelectVideo);
        tvSelectVideo.setTypeface(Utils.setFont(this));
        tvSelectVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, VideoListActivity.class));
            }
        });

        // Started on every creation of this screen; the service registers its call listener in its
        // own onCreate.
        startService(new Intent(this, CallingService.class));
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
    }

    /**
     * Stores the position in both Utils.SelectedIcon and Utils.finalSelectedIcon, turns the pair's
     * drawable ids into resource URIs, persists all three, then redraws. Example: tapping position
     * 4 stores 4 plus the URIs of drawables e1 and e2, as MainActivityTest expects.
     */
    private void selectIcon(int position) {
        Utils.SelectedIcon = Utils.finalSelectedIcon = position;
        IconModel icon = Utils.iconList.get(position);
        Utils.finalReceiveIconUri = resourceUri(icon.getReceiveIcon());
        Utils.finalDeclineIconUri = resourceUri(icon.getDeclineIcon());

        // commit writes synchronously, so the call screen reading these keys later sees the new
        // pair.
        sharedPreferences.edit()
                .putInt(Utils.PREFSELECTEDICONPOS, position)
                .putString(Utils.PREFRECEIVEICONPATH, Utils.finalReceiveIconUri.toString())
                .putString(Utils.PREFDECLINEICONPATH, Utils.finalDeclineIconUri.toString())
                .commit();
        // Redraws the grid items so the selection mark moves to the new position.
        iconAdapter.notifyDataSetChanged();
    }

    private Uri resourceUri(int drawableId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + drawableId);
    }
}
