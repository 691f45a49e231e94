// Stand-in for the ad network's remote switches: ads on, vacation not 2.
package com.zalvora.fighter.ad;

public class AdConfig {
    public static boolean adDisable = false;
    public static int vacation = 0;
}
