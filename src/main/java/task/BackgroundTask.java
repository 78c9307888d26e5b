package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like base of the app's background jobs. onPreExecute runs on the caller's thread
 * before the work; doInBackground runs on a shared executor; onProgressUpdate and
 * onPostExecute run on the main thread. execute runs the tasks one after another, in the
 * order they were started; executeParallel runs them on a shared pool, concurrently.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public BackgroundTask() {
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    @SafeVarargs
    public final void execute(Params... params) {
        runOn(SERIAL, params);
    }

    @SafeVarargs
    public final void executeParallel(Params... params) {
        runOn(POOL, params);
    }

    private void runOn(Executor executor, final Params[] params) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
