/*
 * Acts as several callbacks, and the one that is used depends on what target holds. A playlist
 * fragment gets its playlists saved as a JSON list. A downloads fragment has its contextual action
 * mode menu created, run and torn down here. An acknowledged purchase is recorded. The View
 * constructor instead sets kind 19 and stores an insets controller chosen by platform level. The
 * callbacks that use target cast it to the type they need, so an instance must be built with the
 * matching target for the callback it receives.
 */
package app.util.compat;

import app.velmeza.pager.SongsAdapter;

import app.playlist.ConfirmClickListener2;
import app.playlist.DownloadsFragment;
import app.playlist.PlaylistFragment;
import app.playlist.SubscriptionFragment;

import app.playlist2.Playlist;

import viewcompat.InsetsControllerApi30;

import app.playlist3.PlaylistStore;

import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.catalog.AppConstants;
import app.player.CacheClearTask;
import app.ui.UiRunnable;
import app.background.PlaylistInteractionListener;
import billing.PurchaseRegistry;
import mx.cynetia.himnario.util.MessageUtil;
import legacy.InsetsControllerLegacy;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.R;

/**
 * Multi-purpose callback: {@code kind} selects the role this instance plays and
 * {@code target} holds the object that role works on.
 */
public class TaggedDelegate implements
        PlaylistInteractionListener,
        AcknowledgePurchaseResponseListener,
        ActionMode.Callback {
    /**
     * No method in this class reads kind; each callback relies on the runtime type of target
     * instead.
     */
    public final int kind;
    public Object target;

    public TaggedDelegate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public TaggedDelegate(View view) {
        super();
        this.kind = 19;
        // API 30 and above get InsetsControllerApi30, with its hostView also set to the view.
        // Older levels get InsetsControllerLegacy. Both are passed 18 as the second argument.
        if(Build.VERSION.SDK_INT >= 30) {
            InsetsControllerApi30 controller = new InsetsControllerApi30(view, 18);
            controller.hostView = view;
            this.target = controller;
        }
        else {
            this.target = new InsetsControllerLegacy(view, 18);
        }
    }
    @Override
    public void savePlaylist(ArrayList prList) {
        PlaylistFragment fragment = (PlaylistFragment)this.target;
        Context context = fragment.getContext();
        JSONArray jsonListSong = new JSONArray();
        try {
            // An entry whose playlistId equals AppConstants.unitLong is left out. Every other
            // entry becomes one song entry, in list order.
            for(Object entry: prList) {
                if(!AppConstants.unitLong.equals(((Playlist)entry).playlistId)) {
                    jsonListSong.put(PlaylistStore.buildSongEntry(((Playlist)entry).playlistId, ((Playlist)entry).name));
                }
            }
        }
        catch(JSONException jsonException) {
            // A JSONException stops the loop, but the entries added before it are still saved
            // below.
            jsonException.printStackTrace();
        }
        PlaylistStore.savePlaylistJson(context, "DB_PLAYLIST", jsonListSong, true);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells ActionMode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.download_action_mode, menu);
        Context context = ((DownloadsFragment)this.target).getContext();
        TypedValue typedValue = new TypedValue();
        // The icons are tinted with the theme's colorOnSurface. Items without an icon are skipped.
        context.getTheme().resolveAttribute(R.attr.colorOnSurface, typedValue, true);
        int color = typedValue.data;
        for(int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if(item.getIcon() != null) {
                item.getIcon().setTint(color);
            }
        }

        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The selection is cleared and the whole adapter redrawn, so no row stays marked. Setting
        // actionMode to null records in the fragment that no mode is active.
        DownloadsFragment top = (DownloadsFragment)this.target;
        SongsAdapter adapter = top.adapter;
        ((SparseBooleanArray) adapter.selection).clear();
        adapter.notifyDataSetChanged();
        top.actionMode = null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        DownloadsFragment top = (DownloadsFragment)this.target;
        switch(menuItem.getItemId()) {
        case R.id.action_delete_selected:
            // Fewer than 10 selected items are deleted at once and the method returns true. With
            // 10 or more, a confirmation dialog carrying a ConfirmClickListener2 tagged 1 is shown
            // and the method returns false. For example, 9 items delete immediately, while 10 ask
            // first.
            if(((SparseBooleanArray) top.adapter.selection).size() < 10) {
                DownloadsFragment.deleteSelected(top);
                return true;
            }
            MessageUtil.askDelete(top.getContext(), "Borrar", "Hay " + ((SparseBooleanArray) top.adapter.selection).size() + " himnos seleccionados para borrar.¿Estás seguro?", new ConfirmClickListener2(this, 1));

            return false;
        case R.id.action_download_all_selected:
            // The same threshold applies to downloads. With 10 or more items, confirmation goes
            // through a ConfirmClickListener2 tagged 0.
            if(((SparseBooleanArray) top.adapter.selection).size() < 10) {
                DownloadsFragment.downloadSelected(top);
                return true;
            }
            MessageUtil.askDownload(top.getContext(), "Hay " + ((SparseBooleanArray) top.adapter.selection).size() + " himnos seleccionados para descargar.¿Estás seguro?", new ConfirmClickListener2(this, 0));

            return false;
        default:
            return false;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // 0 is the billing library's OK response code; any other result is ignored. On success,
        // the pending SubscriptionFragment.sku is cleared and a UiRunnable(6) is posted to the
        // main activity's UI thread.
        if (result.getResponseCode() == 0) {
            SubscriptionFragment.sku = null;
            MainActivity.instance.runOnUiThread(new UiRunnable(6));
            Purchase purchase = (Purchase) this.target;
            // Only the first SKU of the purchase held in target is registered, together with its
            // purchase token.
            PurchaseRegistry.register((String)purchase.getSkus().get(0), purchase.getPurchaseToken(), null, new CacheClearTask());
        }
    }

}
