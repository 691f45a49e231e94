// Stand-in for the ad network's full-screen video ad: nothing is fetched or shown; the ad counts as
// closed at once and the screen's adCloseCallBack runs.
package com.zalvora.fighter.ad;

import android.app.Activity;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private Activity activity;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void loadFullVideoAd(boolean unused) {
        Activity a = activity;
        activity = null;
        if (a instanceof AdActivity) ((AdActivity) a).adCloseCallBack();
    }
}
