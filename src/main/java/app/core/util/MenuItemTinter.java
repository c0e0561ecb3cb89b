/*
 * Recolours a menu item's icon with a colour resource, and leaves items without an icon untouched.
 */
package app.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class MenuItemTinter {

    public static void tint(Context context, MenuItem item, int colorResource) {
        Drawable icon = item.getIcon();
        if (icon == null) {
            return;
        }
        // mutate gives this icon its own state, so the tint does not spread to other drawables
        // loaded from the same resource. wrap makes setTint work on older platform versions.
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorResource));
        // The wrapped drawable may be a different object, so it has to be set back on the item.
        item.setIcon(icon);
    }
}
