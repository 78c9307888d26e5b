package com.bellarel.app.utiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.adapters.ActivityFeedAdapter;
import model.ActividadItem;

/**
 * Keeps the feed on screen in step with the detail screens: on "update_activity_broadcast" it
 * copies the new comment or like count (-1 = not sent) into the feed item with that id.
 */
public class ActivityUpdateReceiver extends BroadcastReceiver {
    private ActivityFeedAdapter adapter;

    public void setAdapter(ActivityFeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("com.bellarel.app.update_activity_id_extra", -1);
        int comentarios = intent.getIntExtra("com.bellarel.app.update_comments_quantity_extra", -1);
        int megusta = intent.getIntExtra("com.bellarel.app.update_likes_quantity_extra", -1);
        if (adapter == null || id == -1) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ActividadItem && ((ActividadItem) item).getId() == id) {
                if (comentarios != -1) {
                    ((ActividadItem) item).setCommentCount("" + comentarios);
                }
                if (megusta != -1) {
                    ((ActividadItem) item).setLikeCount(megusta);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
