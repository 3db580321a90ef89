/*
 * Subclasses decide how to display a string resource id; each Volley error callback maps to one
 * resource, and no-connection and general connection errors share the same message.
 */
package com.alsavio.jalankita.util;

import com.alsavio.jalankita.R;
import com.alsavio.jalankita.volley.util.VolleyUtil;

/**
 * Tells the user what went wrong with a request, one message for each kind of Volley error.
 */
public abstract class ErrorMessageHandler implements VolleyUtil.VolleyErrorHandler {

    /**
     * Receives a string resource id, not formatted text.
     */
    protected abstract void show(int message);

    @Override
    public void handlerConnectionError() {
        show(R.string.error_connection);
    }

    @Override
    public void handlerServerError() {
        show(R.string.error_server);
    }

    @Override
    public void handlerAuthFailureError() {
        show(R.string.error_auth);
    }

    @Override
    public void handlerParseError() {
        show(R.string.error_parse);
    }

    @Override
    public void handlerNoConnectionError() {
        show(R.string.error_connection);
    }

    @Override
    public void handlerTimeoutError() {
        show(R.string.error_timeout);
    }
}
