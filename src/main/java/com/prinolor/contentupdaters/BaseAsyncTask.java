/*
 * Parameterless async task with integer progress and result type T.
 */
package com.prinolor.contentupdaters;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<T> extends AsyncTask<Void, Integer, T> {

    public void execute() {
        super.execute();
    }
}
