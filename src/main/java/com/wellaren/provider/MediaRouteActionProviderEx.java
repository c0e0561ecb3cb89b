/*
 * Extends the media-route action provider so the cast button's remote indicator is recolored with
 * the app's primary color. Both the creation hook and the button getter pass their button through
 * tintRemoteIndicator. That method loads the indicator drawable from the MediaRouter theme's
 * button style, tints it, copies the button's state and sets it on the button.
 */
package com.wellaren.provider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.R;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

public class MediaRouteActionProviderEx extends MediaRouteActionProvider {

    public MediaRouteActionProviderEx(Context context) {
        super(context);
    }

    public final void tintRemoteIndicator(MediaRouteButton button) {
        // The getter is marked nullable, so this check lets it pass its result through
        // unconditionally.
        if (button == null) return;

        ContextThemeWrapper mediaRouterThemeContext = new ContextThemeWrapper(getContext(), com.daily.abrajmgf.R.style.Theme_MediaRouter);
        TypedArray a = mediaRouterThemeContext.obtainStyledAttributes(null, R.styleable.MediaRouteButton,
                com.daily.abrajmgf.R.attr.mediaRouteButtonStyle, 0);
        Drawable remoteIndicator = a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        // The attributes are recycled right after reading; the drawable taken from them stays
        // usable.
        a.recycle();

        DrawableCompat.setTint(remoteIndicator, getContext().getResources().getColor(com.daily.abrajmgf.R.color.primary));
        // Copying the button's current drawable state makes the new indicator show the right
        // pressed or enabled look at once.
        remoteIndicator.setState(button.getDrawableState());

        button.setRemoteIndicatorDrawable(remoteIndicator);
    }

    @Nullable
    @Override
    public MediaRouteButton getMediaRouteButton() {
        MediaRouteButton mediaRouteButton = super.getMediaRouteButton();
        tintRemoteIndicator(mediaRouteButton);
        return mediaRouteButton;
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        MediaRouteButton mediaRouteButton = super.onCreateMediaRouteButton();
        tintRemoteIndicator(mediaRouteButton);
        return mediaRouteButton;
    }
}
