/*
 * Handles a click in one of two ways, chosen by the int given at construction: kind 0 adds the
 * song at a pager position to the playlist or removes it, then retints the button, and kind 1
 * copies a number picker's value to a slider and a preview text and stores it. Each branch casts
 * the three Object fields to the types it needs, so the caller must pass them in the order that
 * kind expects.
 */
package app.velmeza.pager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;

import mx.cynetia.himnario.widget.HorizontalNumberPicker;

import org.json.JSONException;

import app.catalog.AppConstants;
import app.playlist2.Song;
import app.playlist3.PlaylistStore;
import app.util.AppUtils;

/**
 * Runs one of two click actions chosen by kind. The three Object fields must hold the types that
 * action casts them to.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object source, arg;
    public final Object extra;

    /**
     * The second argument is stored as extra and the third as arg. For kind 0, pass the adapter,
     * an Integer position and the button; for kind 1, pass the picker, the slider and the preview
     * TextView.
     */
    public ActionClickListener2(Object o, Object o2, Object o3, int k) {
        kind = k;
        source = o;
        extra = o2;
        arg = o3;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 or 1 matches no case, so the click does nothing.
        switch (kind) {
            case 0: {
                // Toggle the song in the playlist and update the button tint
                HymnPagerAdapter pager = (HymnPagerAdapter) source;
                FloatingActionButton actionButton = (FloatingActionButton) arg;
                // Unboxing a null extra here throws NullPointerException.
                int position = (Integer) extra;
                boolean songInList = false;
                Context ctx = pager.context;
                Song song = (Song) pager.items.get(position);
                try {
                    songInList = PlaylistStore.INSTANCE.hasSong(ctx, song.version, song.number);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the membership lookup fails, the click ends here and the playlist and
                    // tint stay unchanged.
                    return;
                }
                try {
                    if (songInList) {
                        PlaylistStore.INSTANCE.removeSong(ctx, AppConstants.unitLong, song.version, song.number);
                    } else {
                        PlaylistStore.INSTANCE.addSong(ctx, AppConstants.unitLong, song.type, song.version, song.number);
                    }
                    // The new tint is the inverse of the old membership. It is reached only if the
                    // add or remove did not throw, so a failed write keeps the old tint.
                    HymnPagerAdapter.tintButton(actionButton, !songInList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                // Apply the picked text size to the slider and preview, then store it
                HorizontalNumberPicker numberPicker = (HorizontalNumberPicker) source;
                Slider slider = (Slider) extra;
                TextView textView = (TextView) arg;

                int _value = numberPicker.getValue();
                float value = _value;
                slider.setValue(value);
                // The same picker value sizes the slider and the preview;
                // TextView.setTextSize(float) reads it in sp.
                textView.setTextSize(value);

                com.bumptech.glide.d_2.setTextSize(AppUtils.getActiveContext(), _value);
                break;
            }

        }
    }
}
