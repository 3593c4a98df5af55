/*
 * Tests CatsActivity end to end against TvService. open(devId) logs a device in through
 * SplashActivity first, while open() builds CatsActivity on whatever token and country code
 * earlier steps stored. The controller is kept so a test can pause and resume the screen. Dialog
 * text is read through Host.message, which gives the message followed by the button label in
 * brackets.
 */
package com.mycompany.mytvmia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mytvmia.Host;
import com.mycompany.mytvmia.R;
import com.mycompany.mytvmia.manager.ApplicationSettingsManager;
import com.mycompany.mytvmia.manager.UserManager;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class CatsActivityTest {
    /**
     * The category names TvService's two catalogues give, in grid order; tap positions below index
     * into these.
     */
    private static final List<String> ES = List.of("Deportes", "Cine", "Infantil");
    private static final List<String> NOES = List.of("News", "Films", "Kids");

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<CatsActivity> controller;

    /** Logs devId in through SplashActivity and opens the categories. */
    private CatsActivity open(String devId) {
        Host.launch(devId);
        // Consumes the CatsActivity intent that the splash asked for, so later asked calls see
        // only newer intents; open() then builds its own CatsActivity.
        Host.asked();
        return open();
    }

    private CatsActivity open() {
        // Built without an intent; the activity relies only on what the managers have stored.
        controller = Robolectric.buildActivity(CatsActivity.class).setup();
        return controller.get();
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** Waits for the grid's items and taps the one at position. */
    private static void tap(CatsActivity activity, int position) {
        // Called only to wait until the grid has bound its rows, because
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        Host.names(grid(activity));
        grid(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void strToHtmlstrPutsEachPartOnALine() {
        // Each ";" becomes a line break, but a trailing ";" adds no empty line: "A;" gives only
        // "A".
        assertEquals("<p style=\"text-align:center\">A<br>B</p>", CatsActivity.strToHtmlstr("A;B"));
        assertEquals("<p style=\"text-align:center\">A</p>", CatsActivity.strToHtmlstr("A;"));
    }

    @Test
    public void retrofitErrorsTellNetworkFromTheRest() {
        // A plain AppCompatActivity is enough, because showRetrofitError is static and only needs
        // an activity to show the dialog on.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // A network error gives the connection message, any other RetrofitError gives service
        // unavailable, and null gives the unknown-error message.
        CatsActivity.showRetrofitError(activity, RetrofitError.networkError("http://x", new IOException()));
        assertEquals(context.getString(R.string.error_network_connection) + " [Aceptar]", Host.message());
        CatsActivity.showRetrofitError(activity, RetrofitError.unexpectedError("http://x", new IllegalStateException()));
        assertEquals(context.getString(R.string.service_unavailable) + " [Aceptar]", Host.message());
        CatsActivity.showRetrofitError(activity, null);
        assertEquals(context.getString(R.string.error_unknown) + " [Aceptar]", Host.message());
    }

    @Test
    public void countryCodeChoosesTheCatalogue() {
        // The code stored by the tv-uk-01 login gives the Noes list, as does having no code at
        // all; only "ES" gives the Es list.
        assertEquals(NOES, Host.names(grid(open("tv-uk-01"))));
        ApplicationSettingsManager.getInstance(context).setCountryCode(null);
        assertEquals(NOES, Host.names(grid(open())));
        ApplicationSettingsManager.getInstance(context).setCountryCode("ES");
        assertEquals(ES, Host.names(grid(open())));
    }

    @Test
    public void deadTokenShowsServiceUnavailable() {
        Host.stub();
        // TvService does not know this token, so the categories call replies with opstatus "0" and
        // no errorMsg, which the screen shows as service unavailable.
        UserManager.getInstance(context).setAccessToken("dead");
        open();

        assertEquals(context.getString(R.string.service_unavailable) + " [Aceptar]", Host.message());
    }

    @Test
    public void tappedCategoryOpensItsChannels() throws Exception {
        CatsActivity activity = open("tv-es-01");
        // Taps "Deportes"; the loading indicator is visible while the channel request is in
        // flight.
        tap(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingchans).getVisibility());

        Activity chans = Host.start(Host.asked());
        // ChansActivity's grid is its only view, so it is the first child of the content frame.
        assertEquals(List.of("Gol", "Tenis"), Host.names((RecyclerView) ((ViewGroup) chans.findViewById(android.R.id.content)).getChildAt(0)));

        // Coming back to the screen hides the loading indicator again and shows the grid.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.loadingchans).getVisibility());
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
    }

    @Test
    public void channelErrorsFollowSessUid() {
        CatsActivity activity = open("tv-es-01");

        tap(activity, 1);
        // "Cine" is not in u1001's plan, so TvService replies with sessUid "2"; the message's two
        // parts appear on separate lines, and the button offers the plans page.
        assertEquals("Esta categoría no está en su plan\nConsulte nuestros planes [Ver planes]", Host.message());
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent plans = Host.asked();
        assertEquals(Intent.ACTION_VIEW, plans.getAction());
        assertEquals(Uri.parse("https://tv.service.example/loquiero/"), plans.getData());

        tap(activity, 2);
        assertEquals(context.getString(R.string.service_unavailable) + " [Aceptar]", Host.message());

        // With the code changed, the id of the first Es category matches nothing in the catalogue
        // TvService searches, which gives sessUid "1" and the "Volver" dialog.
        ApplicationSettingsManager.getInstance(context).setCountryCode("UK");
        tap(activity, 0);
        assertEquals("Categoría no encontrada\nVuelva a intentarlo [Volver]", Host.message());

        // An unknown token gives sessUid "0", which makes the screen start SplashActivity again
        // and finish itself.
        UserManager.getInstance(context).setAccessToken("dead");
        tap(activity, 0);
        assertEquals(SplashActivity.class.getName(), Host.asked().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShowsContactAndMenuItemShowsUser() {
        CatsActivity activity = open("tv-uk-01");

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("Contacto\nEscríbanos a soporte@mytvmia.example [Aceptar]", Host.message());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar menu may be filled after setup, so the test waits for it before triggering
        // the user item.
        Host.await(() -> toolbar.getMenu().size() > 0);
        toolbar.getMenu().performIdentifierAction(R.id.action_user, 0);
        // The user dialog shows the id stored at login, u2001 for tv-uk-01.
        assertEquals("Usuario\nu2001 [Volver]", Host.message());
    }
}
