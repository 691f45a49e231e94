// Stand-in for com.zero.magicshow (camera/filter library): filter kinds.
package com.zero.magicshow.core.filter.utils;

public enum MagicFilterType {
    NONE, FAIRYTALE, SUNRISE, SUNSET, WHITECAT, BLACKCAT, HEALTHY, ROMANCE, SAKURA, WARM, ANTIQUE,
    NOSTALGIA, LATTE, COOL, EMERALD, CRAYON, SKETCH,
    IMAGE_ADJUST, CONTRAST, BRIGHTNESS, EXPOSURE, SATURATION, HUE, SHARPEN
}
