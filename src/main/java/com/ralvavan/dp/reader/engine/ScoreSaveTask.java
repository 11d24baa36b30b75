package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Saves a quiz score for its content in the background, in the app's score store, then tells its
 * listener on the main thread.
 */
public class ScoreSaveTask extends Thread {

    /** The store of the scores: content id to score. */
    public static final String PREFERENCES = "quizz_scores";

    /**
     * Told when the score is saved.
     */
    public interface ScoreSaveListener {
        void onScoreSaved();
    }

    private final Context context;
    private final String contentId;
    private final ScoreSaveListener listener;
    private final long score;

    public ScoreSaveTask(Context context, String contentId, ScoreSaveListener listener, long score) {
        // The application context, so that the thread holds no reference to an activity while it
        // runs.
        this.context = context.getApplicationContext();
        this.contentId = contentId;
        this.listener = listener;
        this.score = score;
    }

    @Override
    public void run() {
        // commit writes before it returns, which is acceptable on this thread, so the listener
        // only hears of a score already stored.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(contentId, score).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. The listener must be non-null.
                listener.onScoreSaved();
            }
        });
    }
}
