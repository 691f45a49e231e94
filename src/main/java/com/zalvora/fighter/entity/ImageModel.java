package com.zalvora.fighter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures shipped in assets: memes for the 首页 grid, wallpapers for 壁纸.
 */
public class ImageModel {
    private static List<String> assets(String folder, int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) list.add("file:///android_asset/" + folder + "/" + i + ".png");
        return list;
    }

    public static List<String> getMemes() {
        return assets("meme", 8);
    }

    public static List<String> getWallpapers() {
        return assets("wallpaper", 4);
    }
}
