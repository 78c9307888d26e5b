package com.bellarel.app.holders;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarel.app.R;

import model.Game;
import util.StringUtils;

/**
 * Views of one row of a matchday's games (row_juegos): the two sides, the score once the game is
 * played (status 2) or else its date and time, and its place.
 */
public class JuegoViewHolder {

    private final TextView homeView;
    private final TextView awayView;
    private final TextView resultView;
    private final TextView placeView;

    private JuegoViewHolder(LinearLayout view) {
        homeView = view.findViewById(R.id.argumento);
        awayView = view.findViewById(R.id.argumento2);
        resultView = view.findViewById(R.id.resultado);
        placeView = view.findViewById(R.id.lugar);
    }

    public static JuegoViewHolder create(LinearLayout view) {
        return new JuegoViewHolder(view);
    }

    public void bind(Context context, Game game, int groupType, int competitionType) {
        // A side not known yet shows the pending text, as in the upcoming matches list.
        homeView.setText(StringUtils.isNotEmpty(game.getHomeTeam()) ? game.getHomeTeam() : context.getString(R.string.pendiente));
        awayView.setText(StringUtils.isNotEmpty(game.getAwayTeam()) ? game.getAwayTeam() : context.getString(R.string.pendiente));
        if (game.getStatus() == 2) {
            resultView.setText(game.getTeam1Result() + " - " + game.getTeam2Result());
        } else {
            resultView.setText((game.getDate() + " " + game.getTime()).trim());
        }
        placeView.setText(game.getPlace());
    }
}
