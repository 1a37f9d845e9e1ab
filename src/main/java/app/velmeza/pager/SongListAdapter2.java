/*
 * Drives a RecyclerView in one of two layouts picked by kind. Kind 0 lists the hymns of one
 * catalog key: source is that key, the count comes from AppConstants.pageCounts, and each row is
 * read from HymnCache when it is bound. Any other kind shows a queue: items is an ArrayList of
 * Song, source is a PlaylistSheetFragment used for resources, and rows with a non-positive number
 * become status labels. onCreateViewHolder and onBindViewHolder must agree on the holder class for
 * each kind.
 */
package app.velmeza.pager;

import app.catalog.AppConstants;
import app.catalog.TrackDurations;
import app.player.HymnCache;
import app.player.PlaybackController;
import app.playlist.PlaylistSheetFragment;
import app.playlist2.Song;
import app.util.AppUtils;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.PlayerFragment;

import org.json.JSONException;
import org.json.JSONObject;

public final class SongListAdapter2 extends RecyclerView.Adapter {

	public final int kind;

	public final Object source;

	public final Object items;

	public final Object extra;

	public SongListAdapter2(Object source, Object source2, Object source3, int kind) {

		this.kind = kind;
		this.source = source;
		this.items = source2;
		this.extra = source3;
	}

	@Override
	public final int getItemCount() {

		switch(kind) {

			default:

				return ((ArrayList)items).size();

			case 0:

				Integer itemCount = AppConstants.pageCounts.get(source);
				// A key missing from pageCounts shows an empty list instead of failing.
				if (itemCount == null) return 0; else return itemCount;
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		final Object source = this.source;

		switch(kind) {

			case 0:

				ButtonViewHolder holder2 = (ButtonViewHolder)holder;
				// Pages are 1-based, so position 0 loads page 1; a missing page returns early
				// without touching the row.
				JSONObject data = HymnCache.loadPage(AppUtils.getActiveContext(), (String)source, position + 1);
				if (data == null) return;

				try {
					// n, t and v are required, and a missing one throws a JSONException that is
					// logged below, leaving the row partly filled; x is optional and defaults to
					// empty.
					int number = data.getInt("n");
					String title = data.getString("t");
					String version = data.getString("v");
					String lyrics = data.optString("x", "");

					holder2.titleView.setText(title);

					// The cut happens before newlines are replaced and the text trimmed, so the
					// preview never exceeds 100 characters; a 250-character text keeps its first
					// 100.
					if (lyrics.length() > 100) lyrics = lyrics.substring(0, 100);
					lyrics = lyrics.replace("\n", " ");
					lyrics = lyrics.replace("\r", "");
					lyrics = lyrics.trim();
					holder2.previewView.setText(lyrics);

					holder2.numberView.setText("#" + number);

					// Any version other than "2009" reads the 1962 table, e.g. version "1962" with
					// number 5 looks up "1962_cantado_5"; every row shows the sung track's
					// duration.
					String duration = (String)TrackDurations.durations.get(("2009".equals(version) ? "2009" : "1962") + "_cantado_" + number);
					holder2.durationView.setText(duration == null ? "--:--" : duration);

					// The row and its play button get separate listeners, told apart by kind 0 and
					// 1.
					holder2.itemView.setOnClickListener(new HymnClickListener(this, data, holder2, 0));
					holder2.actionButton.setOnClickListener(new HymnClickListener(this, data, holder2, 1));
				}
				catch(JSONException e) {

					e.printStackTrace();
				}

				return;

			default:

				if (!(holder instanceof PlayerRowHolder)) return;
				PlayerRowHolder holder1 = (PlayerRowHolder)holder;
				// The tag carries the position as "row:" plus the index, e.g. "row:3".
				holder1.rippleLayout.setTag("row:" + position);

				Song song = (Song)((ArrayList)items).get(position);
				int number = song.number;

				LinearLayout hymnRowView = holder1.hymnRowView;
				LinearLayout statusView = holder1.statusView;

				// Positive numbers are real songs; zero and negative numbers are markers drawn as
				// a status row instead.
				if (number > 0) {

					hymnRowView.setVisibility(View.VISIBLE);
					statusView.setVisibility(View.GONE);
					final String title = song.title;
					final String type = song.type;
					final String edition = AppConstants.editionNames.get(song.version);
					final String s1 = number + " - " + title;
					final String s2 = AppConstants.singularTypeNames.get(type) + " - Himnario " + edition;

					TextView titleView = holder1.titleView;
					titleView.setText(s1);
					titleView.setTag(song.number);

					TextView subtitleView = holder1.subtitleView;
					subtitleView.setText(s2);

					// Types other than cantado, pistas and music-sheet keep the default icon.
					int typeIconResId = R.drawable.ic_song_default;

					if ("cantado".equals(type)) {

						typeIconResId = R.drawable.ic_cantado;
					}
					else if ("pistas".equals(type)) {

						typeIconResId = R.drawable.ic_pistas;
					}
					else if ("music-sheet".equals(type)) {

						typeIconResId = R.drawable.ic_music_sheet;
					}

					Drawable typeIconDrawable = ResourcesCompat.getDrawable(((PlaylistSheetFragment)source).getResources(), typeIconResId, null);
					ImageView typeIconView = holder1.typeIconView;
					typeIconView.setImageDrawable(typeIconDrawable);

					// The tap listener gets the song's duration, while the remove button and the
					// long press both get the row position.
					View.OnClickListener playClickListener = new SongClickListener(this, song, song.duration, 0);
					holder1.itemView.setOnClickListener(playClickListener);
					holder1.itemView.setOnLongClickListener(new SongLongClickListener(this, song, position));

					View.OnClickListener removeClickListener = new SongClickListener(this, song, position, 1);
					ImageButton removeButton = holder1.removeButton;
					removeButton.setOnClickListener(removeClickListener);

					// Every bound row starts from the normal color, so a recycled row does not
					// keep an earlier highlight.
					int color = ResourcesCompat.getColor(MainActivity.instance.getResources(), R.color.row_text_normal, null);

					// highlight the row of the song that is currently playing
					if (PlayerFragment.controller != null && PlaybackController.currentSong != null && PlaybackController.currentSong.number.equals(song.number) && PlaybackController.currentSong.type.equals(song.type) && PlaybackController.currentSong.version.equals(song.version)) {

						// Number, type and version must all match, so the same hymn in another
						// type or edition is not highlighted; no row is highlighted while
						// PlayerFragment.controller is null.
						color = ResourcesCompat.getColor(MainActivity.instance.getResources(), R.color.row_text_selected, null);
					}

					titleView.setTextColor(color);
					subtitleView.setTextColor(color);
					typeIconView.setColorFilter(color);
				}
				else {
					// Recycled holders may still carry a song's listeners, so they are cleared
					// before the row becomes a status label.
					holder1.itemView.setOnClickListener(null);
					holder1.itemView.setOnLongClickListener(null);
					hymnRowView.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					String status = "Estás escuchando";
					// -1 gets one label; 0 and every other non-positive number get the default
					// label.
					if (number == -1) status = "Siguiente";
					holder1.statusTextView.setText(status);
				}
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view;
		RecyclerView.ViewHolder holder;

		switch(kind) {

			default:

				// attachToRoot is false because RecyclerView attaches the row itself; this default
				// layout builds the PlayerRowHolder that onBindViewHolder checks for.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_queue, parent, false);
				holder = new PlayerRowHolder(view);
				PlayerRowHolder holder1 = (PlayerRowHolder)holder;
				holder1.titleView = (TextView)view.findViewById(R.id.song_number);
				holder1.subtitleView = (TextView)view.findViewById(R.id.song_title);
				holder1.typeIconView = (ImageView)view.findViewById(R.id.song_sync);
				holder1.removeButton = (ImageButton)view.findViewById(R.id.button_row_menu);
				holder1.removeButton = (ImageButton)view.findViewById(R.id.button_row_menu);
				holder1.rippleLayout = (MaterialRippleLayout)view.findViewById(R.id.row_container);
				holder1.hymnRowView = (LinearLayout)view.findViewById(R.id.queue_song_row);
				holder1.statusView = (LinearLayout)view.findViewById(R.id.queue_status_row);
				holder1.statusTextView = (TextView)view.findViewById(R.id.queue_status_text);
				return holder;

			case 0:

				// Kind 0 builds a ButtonViewHolder, which onBindViewHolder casts to without
				// checking.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hymn, parent, false);
				holder = new ButtonViewHolder(view);
				ButtonViewHolder holder0 = (ButtonViewHolder)holder;
				holder0.titleView = (TextView)view.findViewById(R.id.row_title);
				holder0.previewView = (TextView)view.findViewById(R.id.row_preview);
				holder0.numberView = (TextView)view.findViewById(R.id.row_number);
				holder0.durationView = (TextView)view.findViewById(R.id.row_duration);
				holder0.actionButton = (MaterialButton)view.findViewById(R.id.button_play_hymn);
				return holder;
		}
	}
}
