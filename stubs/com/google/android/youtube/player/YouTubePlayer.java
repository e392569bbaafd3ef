// Stand-in for the YouTube Android Player API's YouTubePlayer: the player interface and its
// callbacks. No player is ever handed out on this machine (see YouTubePlayerSupportFragment).
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;

    void release();

    void loadVideo(String videoId);

    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int flags);

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /** The same as loadVideo(String); the name some callers use. */
    void a(String videoId);

    /** The same as cueVideo(String); the name some callers use. */
    void f(String videoId);

    /** The same as setFullscreen(boolean); the name some callers use. */
    void c(boolean fullscreen);

    /** The same as setOnFullscreenListener(OnFullscreenListener); the name some callers use. */
    void d(OnFullscreenListener listener);

    /** The same as setFullscreenControlFlags(int); the name some callers use. */
    void g(int flags);
}
