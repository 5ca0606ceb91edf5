/*
 * Shows SongItem rows by title in the song_item layout. A row view the list hands back is reused,
 * and a new one is inflated through the activity's inflater only when there is none.
 */
package com.garvovex.musicdownplayer.song;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvovex.musicdownplayer.MainActivity;
import com.garvovex.musicdownplayer.R;

import java.util.ArrayList;

public class SongAdapter extends ArrayAdapter<SongItem> {
    private MainActivity activity;

    public SongAdapter(MainActivity activity, Context context, ArrayList<SongItem> songs) {
        super(context, R.layout.song_item, songs);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false, because the list adds the returned row to the
            // parent itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.song_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.sarkiadi)).setText(getItem(position).title);
        return convertView;
    }
}
