// Stand-in for the ad SDK holder: only the personalised-recommendation switch, kept in SharedPreferences.
package com.zalvora.fighter.ad;

import com.zalvora.fighter.App;
import com.zalvora.fighter.util.SharedPreferencesUtils;

public class TTAdManagerHolder {
    private static SharedPreferencesUtils prefs() {
        return new SharedPreferencesUtils(App.getContext(), "ad");
    }

    public static boolean getNoticeState() {
        return prefs().getValue("notice", true);
    }

    public static void updateNotice(boolean open) {
        prefs().putValue("notice", open);
    }
}
