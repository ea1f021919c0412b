/*
 * Holds app-wide static state shared by the activities: video and icon URIs, selected icon
 * positions and the icon list, plus the preference file name and keys and font helpers. The
 * statics last only as long as the process, while values stored under the preference keys persist.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import java.util.ArrayList;

import mobi.almenex.fullscreenvideocallerid.tool.R;

public class Utils {

    /**
     * VideoURI is the trimmed clip the preview plays; finalVideoURI is set only after
     * VideoListActivity has copied that clip successfully.
     */
    public static Uri VideoURI, finalVideoURI, finalReceiveIconUri, finalDeclineIconUri;
    public static int finalSelectedIcon = 0;
    public static int SelectedIcon = 0;
    public static ArrayList<IconModel> iconList = new ArrayList<>();

    public static final String PREFNAME = "FullScreenCallerId";
    public static final String PREFSELECTEDVIDEO = "PrefSelectedVideo";
    public static final String PREFSELECTEDICONPOS = "PrefSelectedIconPos";
    public static final String PREFRECEIVEICONPATH = "PrefReceiveIconPath";
    public static final String PREFDECLINEICONPATH = "PrefDeclineIconPath";
    public static final String PREFICONPOSITION = "PrefIconPos";
    public static final String VIDEODURATION = "VideoDuration";
    public static final String VIDEOPATH = "VideoPath";


    public static void getIcons() {

        // Clearing first means repeated calls leave exactly twelve pairs instead of appending
        // duplicates.
        iconList.clear();
        iconList.add(new IconModel(R.drawable.a1, R.drawable.a2));
        iconList.add(new IconModel(R.drawable.b1, R.drawable.b2));
        iconList.add(new IconModel(R.drawable.c1, R.drawable.c2));
        iconList.add(new IconModel(R.drawable.d1, R.drawable.d2));
        iconList.add(new IconModel(R.drawable.e1, R.drawable.e2));
        iconList.add(new IconModel(R.drawable.f1, R.drawable.f2));
        iconList.add(new IconModel(R.drawable.g1, R.drawable.g2));
        iconList.add(new IconModel(R.drawable.h1, R.drawable.h2));
        iconList.add(new IconModel(R.drawable.i1, R.drawable.i2));
        iconList.add(new IconModel(R.drawable.j1, R.drawable.j2));
        iconList.add(new IconModel(R.drawable.k1, R.drawable.k2));
        iconList.add(new IconModel(R.drawable.l1, R.drawable.l2));

    }

    /**
     * Loads the typeface from assets again on every call; createFromAsset throws at runtime if the
     * asset is missing.
     */
    public static Typeface setFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "JosefinSans-Regular.ttf");
    }

    public static Typeface setFontMain(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "title4.ttf");
    }

}
