/*
 * Drives the app in Robolectric as a device and its launcher would. The other tests reuse its
 * static helpers, which start TvService once per JVM, set ANDROID_ID, and launch the splash
 * screen. Further helpers run the main looper while polling a condition, and read started intents,
 * grid names and dialogs. The start test chains the helpers in this order: launch, take the intent
 * the splash asked for, start that activity, then print the category names.
 */
package com.mycompany.mytvmia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mytvmia.ui.activity.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tvservice.TvService;

/**
 * The host's part, which a launcher and Android play on a device, for the tests and as the
 * README's start (mvn -B test -Dtest=Host): it starts the TV service's stand-in, points
 * ApiClient at it, gives the device a listed ANDROID_ID, launches SplashActivity, starts each
 * activity that is asked for, and prints what the categories screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * The last dialog that message returned, so the next call waits for a newer one; because it is
     * static, it carries over between tests in the same JVM.
     */
    private static Dialog seen;

    @Test
    public void start() throws Exception {
        // This device is listed in TvService's data; SplashActivityTest shows that it logs in as
        // u1001 with country ES.
        launch("tv-es-01");
        Activity cats = start(asked());
        System.out.println("Categories: " + names(cats.findViewById(R.id.recyclerView)));
    }

    /** Starts the stand-in once, and sets ApiClient's endpoint to it. */
    public static void stub() {
        try {
            // The system property also serves as a once-only flag: the server starts only while
            // the property is unset, and a value set beforehand is used as it is.
            if (System.getProperty("mytvmia.endpoint") == null) {
                System.setProperty("mytvmia.endpoint", TvService.start());
            }
        } catch (Exception e) {
            // The checked exception is wrapped so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Gives the device the ANDROID_ID devId and launches SplashActivity as the launcher does. */
    public static Activity launch(String devId) {
        stub();
        // This must happen before the activity is built, because SplashActivity reads ANDROID_ID
        // in onCreate and sends the login request right away.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, devId);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs the activity through create, start and resume, so the login request is
        // already sent when this returns.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Runs the main looper, for at most 8 s, until done. */
    public static void await(BooleanSupplier done) {
        // Runs at most 400 rounds. Each round advances the looper clock 10 ms, running any queued
        // callbacks, then parks the thread 10 ms of real time so that background replies can
        // arrive. If done is still false after the last round, it returns without error and leaves
        // the caller to find the missing result.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000);
        }
    }

    /** The next intent that the app started an activity with, or null. */
    public static Intent asked() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // peek only waits without removing the intent, while get removes it, so each call consumes
        // one intent; it gives null if none came in time.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; the class is loaded by name and must be an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The names that the grid shows, once it shows its items. */
    public static List<String> names(RecyclerView grid) {
        // Waits until every item is laid out as a child, so this works only while all items fit on
        // the screen.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each row must have a TextView with id name, as AdapterCatsGrid's rows do.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The message of the next dialog shown, then its button's label in brackets. */
    public static String message() {
        // Waits for a dialog other than the one returned last time, then remembers it; the cast
        // assumes an androidx AlertDialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != seen);
        seen = ShadowDialog.getLatestDialog();
        AlertDialog dialog = (AlertDialog) seen;
        TextView message = dialog.findViewById(android.R.id.message);
        // For a message "Hola" with the button "Aceptar", this gives "Hola [Aceptar]".
        return message.getText().toString().trim() + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]";
    }
}
