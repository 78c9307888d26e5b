// Stand-in for the YouTube Android Player API's player fragment (not served; this is its androidx
// form). A video player can't be had here: the fragment shows a dark box with the cued video's id
// and plays nothing. Only the members the app calls.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private TextView screen;

    /** The player is ready at once; the listener hears of it before this returns. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.DKGRAY);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setText(player.videoId);
        return screen;
    }

    private class Player implements YouTubePlayer {
        String videoId;

        @Override
        public void cueVideo(String id) {
            videoId = id;
            if (screen != null) screen.setText(id);
        }

        @Override
        public void play() {
        }
    }
}
