package g.i.a.d;

import android.view.MenuItem;

public class c_2 {

    /**
     * Told of the item chosen in a menu sheet.
     */
    public interface d_2 {
        boolean onMenuItemClick(MenuItem item);
    }
}
