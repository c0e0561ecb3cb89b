/*
 * Robolectric tests of the player screen opened from the main menu, its bottom-sheet menu for
 * sleep timer, playback speed and picture-in-picture, the tint of the cast button, and
 * ItemClickSupport's position callbacks on a RecyclerView. Native graphics mode is on so the cast
 * icon can be drawn into a bitmap and its pixels read back. The static helpers open the player,
 * reopen the menu sheet, pick an entry in the newest list dialog, and search a view tree for the
 * sheet's RecyclerView.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daily.abrajmgf.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MenuBottomSheetDialog;
import com.wellaren.fragment.ExoMediaPlayerFragment;
import com.wellaren.provider.MediaRouteActionProviderEx;

import app.ui.clicks.ItemClickSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest extends ForumTestSupport {

    static ExoMediaPlayerFragment player(MainActivity activity) {
        // The menu item replaces content_frame with the player. Idling commits that transaction
        // before the lookup.
        shadowOf(activity).clickMenuItem(R.id.menu_player);
        shadowOf(Looper.getMainLooper()).idle();
        return (ExoMediaPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theMenuSetsSpeedTimerAndPictureInPicture() throws Exception {
        MainActivity activity = startMain();
        ExoMediaPlayerFragment player = player(activity);
        assertTrue(player.player.getPlayWhenReady());
        player.getView().findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MenuBottomSheetDialog sheet = (MenuBottomSheetDialog) ShadowDialog.getLatestDialog();
        // The sheet exposes no list field, so its RecyclerView is found by walking the window's
        // decor view.
        RecyclerView items = findRecycler((ViewGroup) sheet.getWindow().getDecorView());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Sleep timer", "Playback speed", "Picture in picture"), titles);
        // Speed: the sheet closes and the chosen speed is set.
        items.getChildAt(1).performClick();
        assertFalse(sheet.isShowing());
        // The fifth entry of the speed dialog sets speed 1.5.
        chooseInLatestList(4);
        assertEquals(1.5f, player.player.getPlaybackParameters().speed, 0);
        // Timer: the player pauses once the time has passed.
        reopen(player).getChildAt(0).performClick();
        // The first timer entry. The player is still playing after 4 minutes and paused after 5,
        // so this timer fires between those two points.
        chooseInLatestList(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(player.player.getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(player.player.getPlayWhenReady());
        // Child 2 is Picture in picture.
        reopen(player).getChildAt(2).performClick();
        assertTrue(activity.isInPictureInPictureMode());
    }

    static RecyclerView reopen(ExoMediaPlayerFragment player) {
        player.getView().findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return findRecycler((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Idles before the click so the dialog is showing, and after it so the choice's effects run.
     * Index is passed as both position and id.
     */
    static void chooseInLatestList(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first RecyclerView met, or null when the tree has none.
     */
    static RecyclerView findRecycler(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup && findRecycler((ViewGroup) group.getChildAt(i)) != null) {
                return findRecycler((ViewGroup) group.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void theCastButtonIsTintedWithThePrimaryColour() throws Exception {
        MainActivity activity = startMain();
        player(activity);
        MediaRouteActionProviderEx provider = (MediaRouteActionProviderEx) MenuItemCompat.getActionProvider(activity.toolbar.getMenu().findItem(R.id.menu_cast));
        MediaRouteButton button = (MediaRouteButton) provider.onCreateActionView();
        // The button's icon drawable is read from its field by reflection, not through a public
        // getter.
        Field field = MediaRouteButton.class.getDeclaredField("mRemoteIndicator");
        field.setAccessible(true);
        Drawable indicator = (Drawable) field.get(button);
        // A 48 by 48 bitmap gives every drawn pixel a fixed place to be checked.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        indicator.setBounds(0, 0, 48, 48);
        indicator.draw(new Canvas(bitmap));
        int primary = ContextCompat.getColor(activity, R.color.primary), painted = 0;
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                int pixel = bitmap.getPixel(x, y);
                // Only strongly opaque pixels (alpha above 0xC0, 192) are compared. This keeps
                // anti-aliased edges, blended with transparency, from failing the check. Each
                // channel may differ by 2.
                if (Color.alpha(pixel) > 0xC0) {
                    assertEquals(Color.red(primary), Color.red(pixel), 2);
                    assertEquals(Color.green(primary), Color.green(pixel), 2);
                    assertEquals(Color.blue(primary), Color.blue(pixel), 2);
                    painted++;
                }
            }
        }
        // Guards against an icon that drew nothing, which would pass the loop without checking a
        // single pixel.
        assertTrue(painted > 0);
    }

    @Test
    public void itemClickSupportReportsTheRowsPosition() throws Exception {
        MainActivity activity = startMain();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        final int[] reported = {-1, -1};
        // obtain must return the same instance for a given RecyclerView, so listeners set on one
        // call are the ones that fire.
        assertSame(ItemClickSupport.obtain(recycler), ItemClickSupport.obtain(recycler));
        ItemClickSupport.obtain(recycler).setOnItemClickListener((view, position, v) -> reported[0] = position)
                .setOnItemLongClickListener((view, position, v) -> (reported[1] = position) == 2);
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            public int getItemCount() {
                return 3;
            }
        });
        ((ViewGroup) activity.findViewById(R.id.content_frame)).addView(recycler);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.getChildAt(1).performClick();
        assertEquals(1, reported[0]);
        assertFalse(recycler.getChildAt(1).performLongClick());
        assertTrue(recycler.getChildAt(2).performLongClick());
        assertEquals(2, reported[1]);
    }
}
