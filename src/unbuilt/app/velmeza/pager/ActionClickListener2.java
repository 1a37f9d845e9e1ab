/*
 * Forwards a click to AuthMethodPickerActivity.d, passing the activity, a provider sign-in object,
 * an IdP config and the clicked view. Every kind value takes the default branch, so kind does not
 * change behaviour.
 */
package app.velmeza.pager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity;
import com.firebase.ui.auth.viewmodel.ProviderSignInBase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;

import mx.cynetia.himnario.widget.HorizontalNumberPicker;

import org.json.JSONException;

import app.catalog.AppConstants;
import app.playlist2.Song;
import app.playlist3.PlaylistStore;
import app.util.AppUtils;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object source, arg;
    public final Object extra;

    /**
     * The second argument becomes extra, which onClick casts to ProviderSignInBase, and the third
     * becomes arg, which it casts to AuthUI.IdpConfig.
     */
    public ActionClickListener2(Object o, Object o2, Object o3, int k) {
        kind = k;
        source = o;
        extra = o2;
        arg = o3;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default: {
                // These casts throw ClassCastException if the objects were passed in a different
                // order.
                AuthMethodPickerActivity activity = (AuthMethodPickerActivity) source;
                ProviderSignInBase provider = (ProviderSignInBase) extra;
                AuthUI.IdpConfig config = (AuthUI.IdpConfig) arg;
                AuthMethodPickerActivity.d(activity, provider, config, view);
            }

        }
    }
}
