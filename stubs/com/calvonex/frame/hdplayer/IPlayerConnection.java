// Stand-in for the HDExoPlayer library's IPlayerConnection: a screen that holds the player connection.
package com.calvonex.frame.hdplayer;

public interface IPlayerConnection {
    PlayerConnectionDelegate getPlayerDelegate();
}
