/*
 * Stand-in for com.example.android.bitmapfun.util.AsyncTask, the BitmapFun sample's back-port of
 * android.os.AsyncTask (not served by any registry); the platform class does the same work.
 */
package com.example.android.bitmapfun.util;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
