package com.bellarel.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.bellarel.app.Notificaciones;
import com.bellarel.app.R;

import app.api.ServiceParser;
import model.ApiResponse;
import request.ApiRequest;
import task.BackgroundTask;

/**
 * Runs while call-up notifications are on (started by the main screen, started and stopped from
 * the settings, stopped at sign-in and logout). Every few minutes it reads the user's pending counts
 * (parseBadge stores them in AppBellarel) and, when new notifications have come, shows a notification
 * that opens Notificaciones as a push does.
 */
public class UpdateService extends Service {
    private static final long INTERVALO = 15 * 60 * 1000;
    private static final String CANAL = "convocatorias";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The unseen notices at the last check; none once the list has been read (Notificaciones). */
    public static int avisados;

    private final Runnable comprobar = new Runnable() {
        @Override
        public void run() {
            new BadgeTask().execute();
            handler.postDelayed(this, INTERVALO);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(comprobar);
        handler.post(comprobar);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(comprobar);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void notificar(int pendientes) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CANAL, getString(R.string.notificaciones), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, Notificaciones.class);
        intent.putExtra("push", true);
        intent.putExtra("push_convocatoria", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent abrir = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CANAL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.notificaciones))
                .setContentText(getString(R.string.notificacion_pendientes, pendientes))
                .setContentIntent(abrir)
                .setAutoCancel(true);
        manager.notify(0, builder.build());
    }

    private class BadgeTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest request = new ApiRequest("usuarios/badge");

        @Override
        protected ApiResponse doInBackground(String... params) {
            try {
                return ServiceParser.parseBadge(request.send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            if (result == null) {
                return;
            }
            int pendientes = result.getInt("num_notificaciones");
            // The notices that came since the last check are announced.
            if (pendientes > avisados) {
                notificar(pendientes - avisados);
            }
            avisados = pendientes;
        }
    }
}
