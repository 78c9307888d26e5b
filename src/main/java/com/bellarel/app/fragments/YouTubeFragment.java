package com.bellarel.app.fragments;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.b_2;

import util.AppLog;

public class YouTubeFragment extends b_2 implements YouTubePlayer.OnInitializedListener {

    private String videoId;

    @Override
    public void G0(Bundle savedInstanceState) {
        super.G0(savedInstanceState);

        Bundle bundle = D();
        // Saved state wins over the arguments bundle, under the same key that d1 writes. A saved
        // null still counts as present, so it leaves videoId null.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_VIDEO_ID")) {
            videoId = savedInstanceState.getString("KEY_VIDEO_ID");
        } else if(bundle != null &&bundle.containsKey("KEY_VIDEO_ID")){
            videoId = bundle.getString("KEY_VIDEO_ID");
        }

        // With no id, d2 is deferred until setVideoId supplies one.
        if(videoId !=null) {
            String googleDeveloperKey = "YOUR_RELEASE_API_KEY";
            if(AppLog.debug) {
                googleDeveloperKey = "YOUR_DEBUG_API_KEY";
            }
            d2(googleDeveloperKey, this);
        }
    }

    @Override
    public void d1(Bundle outState) {
        super.d1(outState);
        outState.putString("KEY_VIDEO_ID", this.videoId);
    }

    // YouTubePlayer.OnInitializedListener methods.
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if(videoId!=null) {
            // Only a fresh player is given videoId through a; a restored one resumes with play.
            if (!wasRestored) {
                player.a(videoId);
            } else {
                player.play();
            }
        }
    }

    /**
     * d2 runs every time, even for null, which onInitializationSuccess then ignores.
     */
    public void setVideoId(String id)
    {
        videoId = id;
        String googleDeveloperKey = "YOUR_RELEASE_API_KEY";
        if(AppLog.debug) {
            googleDeveloperKey = "YOUR_DEBUG_API_KEY";
        }
        d2(googleDeveloperKey, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, h6.b_2 result) {
        if (result.f()) {
            // Show a dialog that lets the user resolve the error.
            result.d(y(), 1).show();
        }
    }
}
