/*
 * Persists small app flags and counters in one private SharedPreferences file, through pairs of
 * static save and restore methods keyed by fixed strings. The save methods use commit(), so each
 * write is synchronous and returns whether it succeeded. The restore methods return a default when
 * the key has never been written. clearHighScore wipes every key in the file, not just one.
 */
package com.daldelor.pranksanta;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class GamePreferences {

    /**
     * Name of the preferences file; every method opens this same file, so clearing it resets all
     * of the values below.
     */
    private final static String GAME_INFO = "game_info";

    public static boolean saveIsShownOnCancelDialog(Context context, boolean isShown) {
        SharedPreferences.Editor preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE).edit();
        preferences.putBoolean("is_ok_cancel_shown", isShown);
        return preferences.commit();
    }

    public static boolean restoreShownOnCancelDialog(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);

    return preferences.getBoolean("is_ok_cancel_shown", false);
    }

    /**
     * Stores the current wall-clock time as epoch milliseconds under "last_played_date".
     */
    public static boolean saveLastDateAdShown(Context context) {

        SharedPreferences.Editor preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE).edit();
        Calendar today = Calendar.getInstance();
        long date = today.getTime().getTime();
        preferences.putLong("last_played_date", date);

        return preferences.commit();
    }

    /**
     * Returns Date(0) when nothing was saved; callers read a time of 0 as "never shown".
     */
    public static Date restoreLastDateAdShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        return new Date(preferences.getLong("last_played_date", 0));
    }

    public static boolean saveNumGameLaunch(Context context, int numTimes) {

        SharedPreferences.Editor preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE).edit();

        preferences.putInt("num_launch", numTimes);

        return preferences.commit();
    }

    /**
     * Defaults to 1, so the very first launch reads 1 before any count has been saved.
     */
    public static int restoreNumGameLaunch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);

        return preferences.getInt("num_launch", 1);
    }

    public static boolean saveIsFiveStarRating(Context context, boolean isFiveStar) {
        SharedPreferences.Editor preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE).edit();
        preferences.putBoolean("is_5_stars", isFiveStar);
        return preferences.commit();
    }

    public static boolean restoreIsFiveStarRating(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        return preferences.getBoolean("is_5_stars", false);
    }

    /**
     * Removes every key in the file, including the launch count, the rating flag and the ad date,
     * not only a score.
     */
    public static void clearHighScore(Context context){

        SharedPreferences.Editor preferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE).edit();
        preferences.clear();
        preferences.commit();
    }


}
