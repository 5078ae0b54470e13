/*
 * Callbacks for a background task: start, progress percentage, and the final result with its
 * status code.
 */
package com.prinolor.interfaces;

public interface TaskResponder {
    void onPreExecute();
    void onPostExecute(String result, String statusCode);
    void postProgress(Integer percentage);
}
