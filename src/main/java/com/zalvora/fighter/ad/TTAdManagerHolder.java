// Stand-in for the ad SDK holder: only the personalised-recommendation switch, kept in SharedPreferences.
package com.zalvora.fighter.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvora.fighter.App;

public class TTAdManagerHolder {
    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
    }

    public static boolean getNoticeState() {
        return prefs().getBoolean("notice", true);
    }

    public static void updateNotice(boolean open) {
        prefs().edit().putBoolean("notice", open).apply();
    }
}
