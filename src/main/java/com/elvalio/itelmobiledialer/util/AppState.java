/*
 * One static flag records whether a screen is in front; the resume-style methods set it and the
 * pause-style ones clear it, each alias delegating to that base pair.
 */
package com.elvalio.itelmobiledialer.util;

// Whether one of the app's screens is in front.
public final class AppState {
    static boolean foreground;

    public static void activityResumed() {
        foreground = true;
    }

    public static void onActivityResume() {
        activityResumed();
    }

    public static void refresh() {
        activityResumed();
    }

    public static void activityPaused() {
        foreground = false;
    }

    public static void activityLeft() {
        activityPaused();
    }

    public static void userLeaving() {
        activityLeft();
    }
}
