/*
 * Checks both login outcomes through Host. A device listed in TvService's data stores its token,
 * user and country, asks for CatsActivity and finishes the splash. An unknown device gets the
 * server's errorMsg in a dialog and starts no activity.
 */
package com.mycompany.mytvmia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.mycompany.mytvmia.Host;
import com.mycompany.mytvmia.manager.ApplicationSettingsManager;
import com.mycompany.mytvmia.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listedDeviceLogsInAndOpensCategories() {
        Activity splash = Host.launch("tv-es-01");

        assertEquals(CatsActivity.class.getName(), Host.asked().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNotNull(UserManager.getInstance(context).getAccessToken());
        assertEquals("u1001", UserManager.getInstance(context).getUser().getId());
        assertEquals("ES", ApplicationSettingsManager.getInstance(context).getCountryCode());
    }

    @Test
    public void unlistedDeviceGetsTheErrorMessage() {
        Host.launch("tv-unknown");

        assertEquals("Dispositivo no registrado;Contacte con su proveedor [Aceptar]", Host.message());
        // asked polls for the whole waiting time before it gives null, so this check is slow by
        // design.
        assertNull(Host.asked());
    }
}
