package com.elvalio.itelmobiledialer.asyncloading;

import java.util.concurrent.Executor;

/**
 * The framework's AsyncTask, with the executor the image tasks share.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    public static final Executor TASK_EXECUTOR = THREAD_POOL_EXECUTOR;
}
