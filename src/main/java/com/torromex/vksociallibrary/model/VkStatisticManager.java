/*
 * Records in a private `SharedPreferences` file which one-time rewards a player has earned:
 * logging in, sharing on the wall, and joining each group. It adds each reward to a running bonus
 * that is stored as a string. The `setBonus*` methods read amounts from
 * `VkSocialManager.getInstance().getVkBaseInput()`, so `init` and `setVkBaseInput` must have been
 * called before them. `returnBonus` hands over the total and clears it.
 */
package com.torromex.vksociallibrary.model;

import android.content.Context;
import android.content.SharedPreferences;

public class VkStatisticManager {
    private static final String LOG_TAG = VkSocialManager.class.getSimpleName();
    private static final String KEY_PREFIX_GROUP_ID = "group_id";
    private static final String KEY_LOG_IN = "log_in";
    private static final String SHARE_ON_WALL = "share_on_wall";
    private static final String CURRENT_BONUS = "current_bonus";
    private static final String FILE_SHARE = "share_joined_id_groups";
    private Context context;
    private SharedPreferences sharedPref;

    public VkStatisticManager(Context context) {
        this.context = context;
        // The file name is the package name followed by "share_joined_id_groups", which keeps it
        // apart from other preference files of the app.
        sharedPref = context.getSharedPreferences(context.getPackageName() + FILE_SHARE,
                Context.MODE_PRIVATE);
    }

    /**
     * Read, add and write back, e.g. stored "1.5" plus 2 leaves "3.5".
     */
    public void increaseBonus(double incBonus) {
        double bonus = readBonus();
        bonus += incBonus;
        writeBonus(bonus);

    }

    public double returnBonus() {
        double bonus = readBonus();
        writeBonus(0D);
        return bonus;
    }

    public boolean isJoinedGroup(Long idGroup) {
        // Each group gets its own key, e.g. id 42 is stored under "group_id42" with value 42; a
        // missing key reads as 0, so an id of 0 always counts as joined.
        long storedIdGroup = sharedPref.getLong(KEY_PREFIX_GROUP_ID + idGroup, 0);


        return storedIdGroup == idGroup;

    }

    public void setBonusJoinInGroup(Long idGroup) {

        // The flag is written before the bonus is added, so each group pays out at most once.
        if (!isJoinedGroup(idGroup)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(KEY_PREFIX_GROUP_ID + idGroup, idGroup);
            // `commit` writes synchronously, so the flag is on disk before the bonus changes.
            editor.commit();
            increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup());
        }
    }

    public boolean isLogInInPast() {

        return sharedPref.getBoolean(KEY_LOG_IN, false);


    }

    public void setBonusLogIn() {
        if (!isLogInInPast()) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(KEY_LOG_IN, true);
            editor.commit();
            increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForConnect());
        }
    }


    public boolean isSharedOnWall() {
        return sharedPref.getBoolean(SHARE_ON_WALL, false);

    }

    public void setBonusForShareOnWall() {
        if (!isSharedOnWall()) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(SHARE_ON_WALL, true);
            editor.commit();
            increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForShareOnWall());

        }
    }


    private void writeBonus(double bonus) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_BONUS, Double.toString(bonus));
        editor.commit();
    }

    private double readBonus() {
        // A missing value reads as "0", so the bonus starts at zero.
        return Double.parseDouble(sharedPref.getString(CURRENT_BONUS, "0"));

    }

}
