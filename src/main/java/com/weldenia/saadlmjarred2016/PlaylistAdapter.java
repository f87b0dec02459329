package com.weldenia.saadlmjarred2016;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist, one per item in list order, from a row layout that holds R.id.row_title
 * (the title, or the URI when there is none), R.id.row_description and R.id.row_current (shown only
 * on the current track). The playlist may be null: the list is then empty.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /** Swaps in another playlist and redraws the rows. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    /** The AudioItem at this index, or null. */
    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = getItem(position);
        String title = item.getTitle();
        ((TextView) row.findViewById(R.id.row_title)).setText(
            title != null && title.length() > 0 ? title : item.getUri());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        row.findViewById(R.id.row_current).setVisibility(
            playlist.isCurrentTrack(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
