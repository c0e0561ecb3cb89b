/*
 * Fragment that plays the media address from the string resources in an ExoPlayer drawn on the
 * layout's surface view. Playback is built and started when the view is created, and released when
 * it is destroyed. The sleep timer shares handler and pause with onDestroyView, so a pending pause
 * is dropped with the view. showSleepTimer, showSpeeds and enterPictureInPicture are static and
 * take the fragment, so the player menu's click listener can call them.
 */
package com.wellaren.fragment;

import android.app.PictureInPictureParams;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;

import com.daily.abrajmgf.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.wellaren.activity.MenuBottomSheetDialog;
import com.wellaren.provider.MediaRouteActionProviderEx;

import app.ui.clicks.PlayerMenuClickListener;

/**
 * Plays the media address from the settings. The menu button opens the player menu, whose items
 * showSleepTimer, showSpeeds and enterPictureInPicture carry out; the options menu has the cast
 * button.
 */
public class ExoMediaPlayerFragment extends Fragment {
    /**
     * Sleep-timer choices in minutes; the dialog's item index selects the entry here.
     */
    public static final int[] TIMER_MINUTES = {5, 15, 30, 60};
    /**
     * Playback speed factors, index-matched to the speed dialog's labels.
     */
    public static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    /**
     * Null until onViewCreated and released in onDestroyView, so it must only be used while the
     * view exists.
     */
    public ExoPlayer player;
    /**
     * Bound to the main looper, so the delayed pause runs on the same thread as the rest of the
     * player calls.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks can find and drop a pending pause.
     */
    public final Runnable pause = new Runnable() {
        @Override
        public void run() {
            player.pause();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the cast button never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exo_media_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new player each time the view is created, which pairs with the release in
        // onDestroyView.
        player = new ExoPlayer.Builder(requireContext()).build();
        player.setVideoSurfaceView((SurfaceView) view.findViewById(R.id.surface));
        player.setMediaItem(MediaItem.fromUri(getString(R.string.media_url)));
        // Prepares and starts playback at once, without waiting for a user action.
        player.prepare();
        player.play();
        view.findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's listener is set before show so that taps on the menu items reach
                // PlayerMenuClickListener.
                MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(requireContext(), R.menu.exo_media_player_menu);
                dialog.listener = new PlayerMenuClickListener(ExoMediaPlayerFragment.this, dialog);
                dialog.show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exo_media_player_option_menu, menu);
        // The menu resource must declare MediaRouteActionProviderEx as this item's provider, or
        // the cast fails.
        MediaRouteActionProviderEx provider = (MediaRouteActionProviderEx) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_cast));
        // Limits the cast button to routes that support remote playback.
        provider.setRouteSelector(new MediaRouteSelector.Builder().addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending sleep-timer pause first, so it cannot run against the released player.
        handler.removeCallbacks(pause);
        player.release();
    }

    /**
     * Offers sleep-timer lengths; the player pauses once the chosen one has passed.
     */
    public static void showSleepTimer(final ExoMediaPlayerFragment fragment) {
        String[] labels = new String[TIMER_MINUTES.length];
        for (int i = 0; i < labels.length; i++) {
            // For example, 15 becomes the minutes string formatted with 15.
            labels[i] = fragment.getString(R.string.minutes, TIMER_MINUTES[i]);
        }
        new AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.sleep_timer).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears any earlier timer, so choosing again replaces it rather than adding a
                // second pause.
                fragment.handler.removeCallbacks(fragment.pause);
                // The long literal makes the delay a long, as postDelayed takes; 30 minutes gives
                // 30 × 60000 = 1800000 ms.
                fragment.handler.postDelayed(fragment.pause, TIMER_MINUTES[which] * 60000L);
            }
        }).show();
    }

    /**
     * Offers playback speeds and sets the chosen one on the player.
     */
    public static void showSpeeds(final ExoMediaPlayerFragment fragment) {
        String[] labels = new String[SPEEDS.length];
        for (int i = 0; i < labels.length; i++) {
            // String concatenation of a float, so 0.5f shows as "0.5x" and 1f as "1.0x".
            labels[i] = SPEEDS[i] + "x";
        }
        new AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.speed).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.player.setPlaybackSpeed(SPEEDS[which]);
            }
        }).show();
    }

    public static void enterPictureInPicture(ExoMediaPlayerFragment fragment) {
        // Uses default parameters and acts on the whole hosting activity, not just this fragment.
        fragment.requireActivity().enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
    }
}
