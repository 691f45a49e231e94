// Stand-in for com.zero.magicshow (camera/filter library): the filter list shown to users.
package com.zero.magicshow.common.utils;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

import java.util.Arrays;

public class Constants {
    public static final MagicFilterType[] FILTER_TYPES =
            Arrays.copyOfRange(MagicFilterType.values(), 0, MagicFilterType.IMAGE_ADJUST.ordinal());
}
