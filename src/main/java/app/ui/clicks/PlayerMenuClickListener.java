/*
 * Handles taps in the player's bottom-sheet menu. Each tap first dismisses the dialog if it is
 * showing. It then dispatches on the item id to static helpers on the fragment for the sleep
 * timer, playback speed or picture-in-picture.
 */
package app.ui.clicks;

import android.view.MenuItem;

import com.wellaren.activity.MenuBottomSheetDialog;
import com.wellaren.fragment.ExoMediaPlayerFragment;
import com.daily.abrajmgf.R;

public class PlayerMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final ExoMediaPlayerFragment fragment;
    public final MenuBottomSheetDialog dialog;

    public PlayerMenuClickListener(ExoMediaPlayerFragment fragment, MenuBottomSheetDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (item.getItemId() == R.id.menu_exo_media_player_timer) {
            ExoMediaPlayerFragment.showSleepTimer(fragment);
            return true;
        } else if (item.getItemId() == R.id.menu_exo_media_player_speed) {
            ExoMediaPlayerFragment.showSpeeds(fragment);
            return true;
        } else if (item.getItemId() == R.id.menu_exo_media_player_pip) {
            ExoMediaPlayerFragment.enterPictureInPicture(fragment);
        }
        // Every path returns true, so the click counts as handled even for ids that match none of
        // the three branches.
        return true;
    }
}
