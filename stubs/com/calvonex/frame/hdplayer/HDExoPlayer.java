// Stand-in for the maker's HDExoPlayer audio player (com.calvonex.frame.hdplayer.HDExoPlayer): one
// process-wide player over android.media.MediaPlayer that reports its state to the screens through
// broadcasts "com.calvonex.player.listener.{changed,buffering,error,completed,play,pause}" ("changed"
// carries duration, position and bufferedPosition in ms and repeats while playing).
// Track id -1 means nothing is prepared. Call from the main thread.
package com.calvonex.frame.hdplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.calvonex.frame.hdplayer.model.MusicTrack;

public final class HDExoPlayer {
    private static final String ACTION = "com.calvonex.player.listener.";
    private static final long TICK_MS = 500;

    private static Context appContext;
    private static Handler handler;
    private static MediaPlayer player;
    private static boolean prepared;
    private static boolean ended;
    private static boolean playWhenReady;
    private static int bufferedPercent;
    private static int currentTrackId = -1;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying() || !prepared) return;
            send("changed");
            handler().postDelayed(this, TICK_MS);
        }
    };

    private HDExoPlayer() {}

    /** Keeps the application context for the broadcasts (PlayerConnectionDelegate.onCreate). */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Loads the track (its id becomes the current one); starts it once loaded when playWhenReady. */
    public static void prepare(MusicTrack track, boolean playWhenReady) {
        stop();
        currentTrackId = track.getId();
        HDExoPlayer.playWhenReady = playWhenReady;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            if (p != player) return;
            prepared = true;
            send("changed");
            if (HDExoPlayer.playWhenReady) start();
        });
        mp.setOnBufferingUpdateListener((p, percent) -> bufferedPercent = percent);
        mp.setOnInfoListener((p, what, extra) -> {
            if (p == player && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) send("buffering");
            return false;
        });
        mp.setOnCompletionListener(p -> {
            if (p != player) return;
            ended = true;
            handler().removeCallbacks(TICK);
            send("completed");
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == player) fail();
            return true;
        });
        try {
            mp.setDataSource(track.getUrl());
            mp.prepareAsync();
            send("buffering");
        } catch (Exception e) {
            fail();
        }
    }

    /** Plays the prepared track (from the start again after it ended); waits while it loads. */
    public static void play() {
        if (player == null) return;
        playWhenReady = true;
        if (prepared && (ended || !player.isPlaying())) start();
    }

    public static void pause() {
        if (player == null) return;
        boolean was = playWhenReady;
        playWhenReady = false;
        if (prepared && player.isPlaying()) player.pause();
        handler().removeCallbacks(TICK);
        if (was) send("pause");
    }

    /** True from play (or prepare with playWhenReady) until pause, the end of the track or an error. */
    public static boolean isPlaying() {
        return player != null && playWhenReady && !ended;
    }

    public static void seekTo(long ms) {
        if (player == null || !prepared) return;
        player.seekTo((int) Math.max(0, Math.min(ms, getDuration())));
    }

    /** Duration in ms, 0 until the track is loaded. */
    public static long getDuration() {
        return player != null && prepared ? Math.max(0, player.getDuration()) : 0;
    }

    public static int getCurrentTrackId() {
        return currentTrackId;
    }

    /** Marks the track the screens show as current; -1 releases the player (nothing prepared). */
    public static void setCurrentTrackId(int id) {
        if (id == -1) {
            release();
        } else {
            currentTrackId = id;
        }
    }

    /** Stops and frees the player; id back to -1. A "pause" broadcast is sent if it was playing. */
    public static void release() {
        boolean was = isPlaying();
        stop();
        if (was) send("pause");
    }

    private static void start() {
        ended = false;
        player.start();
        send("play");
        handler().removeCallbacks(TICK);
        handler().post(TICK);
    }

    private static void fail() {
        stop();
        send("error");
    }

    private static void stop() {
        handler().removeCallbacks(TICK);
        if (player != null) player.release();
        player = null;
        prepared = false;
        ended = false;
        playWhenReady = false;
        bufferedPercent = 0;
        currentTrackId = -1;
    }

    private static void send(String what) {
        Context context = context();
        if (context == null) return;
        Intent intent = new Intent(ACTION + what).setPackage(context.getPackageName());
        if ("changed".equals(what) && player != null && prepared) {
            long duration = getDuration();
            long position = player.getCurrentPosition();
            intent.putExtra("duration", duration);
            intent.putExtra("position", position);
            intent.putExtra("bufferedPosition", Math.max(position, duration * bufferedPercent / 100));
        }
        context.sendBroadcast(intent);
    }

    /** The running application (so any screen can play without MainActivity), else the one from init. */
    private static Context context() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) return (Context) app;
        } catch (Exception ignored) {
            // not reachable on this platform: fall back to the context given by init
        }
        return appContext;
    }

    private static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
