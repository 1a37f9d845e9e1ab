/*
 * Lists the hymns of one edition in a vertical RecyclerView. The edition key arrives as the
 * "version" argument in onCreate, and onCreateView wires the list with spacing and a
 * SongListAdapter2 for that key. The progress bar is hidden and the list shown before the adapter
 * is set, so no loading state is displayed.
 */
package app.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decoration.SpacingDecoration;
import app.callback.FragmentCallback;
import app.velmeza.pager.SongListAdapter2;

import mx.cynetia.himnario.R;

public class HymnListFragment extends Fragment {
    public String version;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments version stays null and is passed to the adapter as null.
        if (getArguments() != null) {
            version = getArguments().getString("version");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hymn_list, container, false);
        recyclerView = rootView.findViewById(R.id.hymnList);
        progressBar = rootView.findViewById(R.id.loadingProgress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingDecoration(requireContext()));
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Two separate FragmentCallback instances with the same code 19 are given to the adapter
        // as its play and report listeners.
        final FragmentCallback playSongListener = new FragmentCallback(this, 19);
        final FragmentCallback reportCallback = new FragmentCallback(this, 19);
        SongListAdapter2 adapter = new SongListAdapter2(version, playSongListener, reportCallback, 0);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
