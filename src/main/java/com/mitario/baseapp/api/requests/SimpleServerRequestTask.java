package com.mitario.baseapp.api.requests;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, one task after the other, then hands its answer to
 * processSuccessResponse when valid, else to errorAction, on the main thread.
 */
public abstract class SimpleServerRequestTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * @param owner kept from the task's older form; every caller passes null
     */
    public SimpleServerRequestTask(Object owner) {
    }

    protected abstract ResponseOrError<?> doInBackground();

    protected abstract void processSuccessResponse(ResponseOrError<?> responseOrError);

    protected abstract void errorAction(ResponseOrError<?> responseOrError);

    public void execute() {
        EXECUTOR.execute(() -> {
            ResponseOrError<?> result;
            try {
                result = doInBackground();
            } catch (Exception e) {
                e.printStackTrace();
                result = new ResponseOrError<>(null, String.valueOf(e));
            }
            final ResponseOrError<?> answer = result != null ? result : new ResponseOrError<>(null, "no answer");
            new Handler(Looper.getMainLooper()).post(() -> {
                if (answer.isValid()) {
                    processSuccessResponse(answer);
                } else {
                    errorAction(answer);
                }
            });
        });
    }
}
