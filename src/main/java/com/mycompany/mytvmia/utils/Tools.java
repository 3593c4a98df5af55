/*
 * Two static helpers that colour parts of the screen: the status bar and the icons of a menu.
 */
package com.mycompany.mytvmia.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;

public class Tools {

    public static void setSystemBarColor(Activity activity, int color) {
        // Here color is a colour resource id, resolved without a theme, whereas
        // changeMenuIconColor takes a colour value.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(color, null));
    }

    /**
     * Tints the icon of each item that has one.
     */
    public static void changeMenuIconColor(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives the icon its own drawable state, so the tint does not spread to
                // other drawables that share the same resource.
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
