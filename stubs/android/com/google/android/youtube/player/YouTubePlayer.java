// Stand-in for the YouTube Android Player API (not served): the player interface, with only the
// members the app calls. The player behind it is YouTubePlayerSupportFragment's, which plays nothing.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void play();

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
