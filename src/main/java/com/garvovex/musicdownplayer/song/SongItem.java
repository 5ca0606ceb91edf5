/*
 * Pairs a song's shown title with its file name, both public fields.
 */
package com.garvovex.musicdownplayer.song;

public class SongItem {
    public String title;
    public String fileName;

    public SongItem(String title, String fileName) {
        this.title = title;
        this.fileName = fileName;
    }
}
