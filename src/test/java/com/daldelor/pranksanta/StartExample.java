/*
 * Runs the app's start screen as a launcher would and prints what appears. The launch intent comes
 * from the package manager, which reads the manifest, so the test follows whichever activity is
 * declared as the launcher. printButtons then walks the view tree depth first and prints each
 * button's text.
 */
package com.daldelor.pranksanta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start with Robolectric as its host: finds the launcher activity through the manifest,
 * as a launcher does, starts it and prints the screen that shows and the text of its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printButtons(activity.getWindow().getDecorView());
    }

    private static void printButtons(View view) {
        // A Button is printed and not searched further; only ViewGroups are descended into.
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
