/*
 * Fills video_item rows with a video's thumbnail, title and channel name. Rows are inflated
 * through the activity's inflater only when no view is recycled. The thumbnail goes through the
 * activity's shared imageLoader.
 */
package com.garvovex.musicdownplayer.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.musicdownplayer.MainActivity;
import com.garvovex.musicdownplayer.R;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<VideoItem> {
    private MainActivity activity;

    public VideoAdapter(MainActivity activity, Context context, ArrayList<VideoItem> videos) {
        super(context, R.layout.video_item, videos);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.video_item, parent, false);
        }
        VideoItem video = getItem(position);
        // Called on every getView, reused rows too, so the loader's view-to-url entry is replaced
        // and a late load for the row's earlier video is not shown.
        activity.imageLoader.displayImage(video.getImageUrl(), (ImageView) convertView.findViewById(R.id.videoresim));
        ((TextView) convertView.findViewById(R.id.videoisim)).setText(video.getTitle());
        ((TextView) convertView.findViewById(R.id.kanaladi)).setText(video.getChannelName());
        return convertView;
    }
}
