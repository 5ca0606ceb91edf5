/*
 * Holds one search result's thumbnail url, title, video id and channel name. They are set once in
 * the constructor and only read through the getters.
 */
package com.garvovex.musicdownplayer.video;

public class VideoItem {
    private String imageUrl;
    private String title;
    private String videoId;
    private String channelName;

    public VideoItem(String imageUrl, String title, String videoId, String channelName) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.videoId = videoId;
        this.channelName = channelName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getChannelName() {
        return channelName;
    }
}
