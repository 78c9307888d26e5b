package com.bellarel.app.fragments;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import util.AppLog;

public class YouTubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

    private String videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Saved state wins over the arguments bundle, under the same key that onSaveInstanceState writes. A saved
        // null still counts as present, so it leaves videoId null.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_VIDEO_ID")) {
            videoId = savedInstanceState.getString("KEY_VIDEO_ID");
        } else if(bundle != null &&bundle.containsKey("KEY_VIDEO_ID")){
            videoId = bundle.getString("KEY_VIDEO_ID");
        }

        // With no id, initialize is deferred until setVideoId supplies one.
        if(videoId !=null) {
            String googleDeveloperKey = "YOUR_RELEASE_API_KEY";
            if(AppLog.debug) {
                googleDeveloperKey = "YOUR_DEBUG_API_KEY";
            }
            initialize(googleDeveloperKey, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_VIDEO_ID", this.videoId);
    }

    // YouTubePlayer.OnInitializedListener methods.
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if(videoId!=null) {
            // Only a fresh player is given videoId through cueVideo; a restored one resumes with play.
            if (!wasRestored) {
                player.cueVideo(videoId);
            } else {
                player.play();
            }
        }
    }

    /**
     * initialize runs every time, even for null, which onInitializationSuccess then ignores.
     */
    public void setVideoId(String id)
    {
        videoId = id;
        String googleDeveloperKey = "YOUR_RELEASE_API_KEY";
        if(AppLog.debug) {
            googleDeveloperKey = "YOUR_DEBUG_API_KEY";
        }
        initialize(googleDeveloperKey, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            // Show a dialog that lets the user resolve the error.
            result.getErrorDialog(getActivity(), 1).show();
        }
    }
}
