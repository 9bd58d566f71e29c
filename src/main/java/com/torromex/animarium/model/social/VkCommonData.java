/*
 * Fixed VK group ids: the main group as a public constant and the other groups through a copying
 * getter.
 */
package com.torromex.animarium.model.social;

import java.util.Arrays;

public final class VkCommonData {

    public static final long MAIN_GROUP_ID = 88730439L;

    private VkCommonData() {

    }

    private static final long[] OTHER_GROUP_IDS = new long[]{
            78616012l,
    };

    public static long[] getOtherGroupIds() {
        return Arrays.copyOf(OTHER_GROUP_IDS, OTHER_GROUP_IDS.length);
    }
}
