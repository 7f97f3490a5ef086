/*
 * Drives the whole app by hand against a local portal server. It points the app at the server
 * through a system property, starts the launcher activity, and for each activity alternates
 * between running the main looper and reacting to what the screen shows. A screen is left when it
 * starts another activity of this package. A start outside the package, or a step with nothing new
 * to do, ends the run.
 */
package cn.com.aldavan.RoyalTv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.data.HttpURLConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import portal.PortalServer;

/**
 * The start, outside the normal test run (README): the portal stand-in on a free loopback port,
 * then the app from its launcher activity, following each activity it starts and printing what
 * each screen, dialog and toast shows. -Dportal.version=N offers an update to version N;
 * -Dcode=... is the code typed on the activation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer(new File("stubs/portal"), Integer.getInteger("portal.version", 0));
        // Set before any activity is built, so the app has the server address from its first
        // screen.
        System.setProperty(HttpURLConstant.PORTAL_PROPERTY, portal.getBaseUrl());
        System.out.println("portal stand-in at " + portal.getBaseUrl());
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // answered, toast and typed carry over between activities, so each dialog is pressed,
            // each toast printed and the code typed only once.
            AlertDialog answered = null;
            String toast = null;
            boolean typed = false;
            while (intent != null) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("== " + activity.getClass().getSimpleName());
                intent = null;
                // At most 20 steps per screen; the loop leaves as soon as a next intent has been
                // chosen.
                for (int step = 0; step < 20 && intent == null; step++) {
                    // Each step advances the main looper 100 times 50 ms, which is 5 s of looper
                    // time, with short real sleeps that give background threads time to deliver
                    // their results.
                    for (int i = 0; i < 100; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        Thread.sleep(5);
                    }
                    print(activity.getWindow().getDecorView());
                    if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                        toast = ShadowToast.getTextOfLatestToast();
                        System.out.println("   toast: " + toast);
                    }
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    if (dialog != null && dialog.isShowing() && dialog != answered) {
                        answered = dialog;
                        System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (ok != null && ok.getVisibility() == View.VISIBLE) {
                            System.out.println("   pressing " + ok.getText());
                            ok.performClick();
                        }
                    } else if (activity instanceof ActivateActivity && !typed) {
                        typed = true;
                        String code = System.getProperty("code", "12345678");
                        System.out.println("   typing " + code + " and pressing Enter");
                        ((EditText) activity.findViewById(R.id.edt_input_code)).setText(code);
                        activity.findViewById(R.id.activate_enter).performClick();
                    } else {
                        // getNextStartedActivity consumes the intent, so each start is followed
                        // only once.
                        Intent next = shadowOf(activity).getNextStartedActivity();
                        if (next != null && next.getComponent() != null
                                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                            intent = next;
                        } else {
                            if (next != null) {
                                System.out.println("   hands on to " + next);
                            }
                            // Also reached when nothing was started in this step; because intent
                            // stays null, this ends the whole run.
                            break;
                        }
                    }
                }
            }
            System.out.println("== the app hands on no further");
        } finally {
            portal.stop();
        }
    }

    private static void print(View view) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Buttons and edit fields are TextViews too; an empty field that has a hint prints the
            // hint in brackets.
            if (text.length() > 0 || hint != null) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text : "(" + hint + ")"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
