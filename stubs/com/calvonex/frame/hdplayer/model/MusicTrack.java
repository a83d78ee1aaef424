// Stand-in for the HDExoPlayer library's track model (com.calvonex.frame.hdplayer.model.MusicTrack):
// one audio item to play, by id, name, address and icon.
package com.calvonex.frame.hdplayer.model;

public class MusicTrack {
    private final int id;
    private final String name;
    private final String url;
    private final int iconRes;
    /** True when url is a network address (the only kind the app plays). */
    private final boolean online;

    public MusicTrack(int id, String name, String url, int iconRes, boolean online) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.iconRes = iconRes;
        this.online = online;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getUrl() { return url; }
    public int getIconRes() { return iconRes; }
    public boolean isOnline() { return online; }
}
