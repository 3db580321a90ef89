/*
 * Plain JUnit check, without Robolectric, that VolleyUtil.handleError sends each of six Volley
 * error types to one handler method: handled() records the name of every handler called, in call
 * order, so a one-element list proves a single call to the right method.
 */
package com.alsavio.jalankita;

import com.alsavio.jalankita.volley.util.VolleyUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class VolleyUtilTest {

    private static List<String> handled(VolleyError error) {
        final List<String> calls = new ArrayList<>();
        VolleyUtil.handleError(error, new VolleyUtil.VolleyErrorHandler() {
            public void handlerConnectionError() { calls.add("connection"); }
            public void handlerServerError() { calls.add("server"); }
            public void handlerAuthFailureError() { calls.add("auth"); }
            public void handlerParseError() { calls.add("parse"); }
            public void handlerNoConnectionError() { calls.add("noConnection"); }
            public void handlerTimeoutError() { calls.add("timeout"); }
        });
        return calls;
    }

    @Test
    public void eachErrorGoesToExactlyOneHandler() {
        // NoConnectionError is a subclass of NetworkError in Volley, so this shows the more
        // specific handler is chosen and the general one is not also called.
        assertEquals(List.of("noConnection"), handled(new NoConnectionError()));
        assertEquals(List.of("connection"), handled(new NetworkError()));
        assertEquals(List.of("timeout"), handled(new TimeoutError()));
        assertEquals(List.of("auth"), handled(new AuthFailureError()));
        assertEquals(List.of("server"), handled(new ServerError()));
        assertEquals(List.of("parse"), handled(new ParseError()));
    }
}
