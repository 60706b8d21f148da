package com.rensavia.pickmystyle.listener;

import okhttp3.ResponseBody;

/**
 * Result of a request made through a data manager: the reply, or the error body of a refused
 * request (with a null throwable) or the throwable of a failed one (with a null body).
 */
public interface DataRequestListener<T> {
    void onRequestCompleted(T response);

    void onRequestFailed(ResponseBody errorBody, Throwable t);
}
