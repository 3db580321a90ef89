/*
 * Starts the Python backend script on a free local port, writes that address and a "/" document
 * root into the app's server preferences, and offers HTTP calls to it. The calls return JSON, raw
 * bytes, form posts or multipart uploads. It also provides a view-text walker and a wait that
 * pumps the main looper. Before anything else, startServer clears the app's static singletons by
 * reflection so each test's application builds new ones, then polls the root path until the
 * process answers. Tests call startServer in setup and stop in teardown; in between, await and the
 * request methods can be called in any order.
 */
package com.alsavio.jalankita;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.util.ServerInfoPref;
import com.alsavio.jalankita.util.SessionBuilder;
import com.alsavio.jalankita.volley.UrlBuilder;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the backend stand-in on a free port of this machine, points the app at it,
 * and resets the app's process-wide singletons, which outlive one test's application.
 */
public class Harness {
    /**
     * The backend child process; stop destroys it and waits for it to exit.
     */
    private final Process mProcess;
    private final int mPort;

    private Harness(Process process, int port) {
        mProcess = process;
        mPort = port;
    }

    public static Harness startServer() throws Exception {
        resetSingletons();
        int port;
        // Port 0 makes the system choose a free port; its number is read and the socket is closed
        // so the script can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // stderr is merged into stdout and both are discarded, so output never piles up in an
        // unread pipe.
        Process process = new ProcessBuilder("python3", "stubs/server/backend.py", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Harness harness = new Harness(process, port);
        // Polls every 50 ms for up to ten seconds; get("") fails until the server accepts
        // connections and answers with JSON, and the last failure is rethrown once the deadline
        // passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                harness.get("");
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(50);
            }
        }
        // Saved only after the server answers, so the app's next request goes to this port.
        ServerInfoPref.saveIpAddress(RuntimeEnvironment.getApplication(), harness.address());
        ServerInfoPref.saveDocRoot(RuntimeEnvironment.getApplication(), "/");
        return harness;
    }

    public String address() {
        return "127.0.0.1:" + mPort;
    }

    public void stop() throws Exception {
        mProcess.destroy();
        // waitFor blocks until the process has exited, so the next test never starts with the old
        // server still running.
        mProcess.waitFor();
    }

    /** Clears the singletons that keep an earlier test's context, database or request queue. */
    public static void resetSingletons() throws Exception {
        // Each clear returns the old value, so the database can be closed and the request queue
        // stopped rather than just dropped.
        DatabaseHelper helper = (DatabaseHelper) clear(DatabaseHelper.class, "sInstance");
        if (helper != null) helper.close();
        VolleyUtil volley = (VolleyUtil) clear(VolleyUtil.class, "sInstance");
        if (volley != null) volley.getRequestQueue().stop();
        clear(ServerInfoPref.class, "sServerInfoPref");
        clear(SessionBuilder.class, "sSessionPref");
        clear(UrlBuilder.class, "mInstance");
        // These statics are reset directly; sSending is emptied so each test starts with an empty
        // set.
        AddReportActivityFragment.mLastLocation = null;
        BaseActivity.sSending.clear();
    }

    /**
     * Reads a private static field by reflection and sets it to null; a renamed field makes
     * getDeclaredField throw NoSuchFieldException, which fails setup.
     */
    private static Object clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    /** Logs a user in as the login screen does. */
    public static void session(String userId, String email) {
        SessionBuilder.getSessionBuilder(RuntimeEnvironment.getApplication()).login(userId, email);
    }

    public JSONObject get(String path) throws Exception {
        // The whole response body is parsed as one JSON object; a reply that is not JSON throws
        // JSONException.
        return new JSONObject(new String(request("GET", path, null), "UTF-8"));
    }

    public byte[] download(String path) throws Exception {
        // Raw bytes, used to compare uploaded files with the local originals.
        return request("GET", path, null);
    }

    /** POSTs a form of key, value pairs. */
    public JSONObject post(String path, String... keyValues) throws Exception {
        // Arguments alternate key and value, and an odd count throws
        // ArrayIndexOutOfBoundsException; for example, "r_id", "2", "message", "Akan diperbaiki"
        // becomes r_id=2&message=Akan+diperbaiki.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return new JSONObject(new String(request("POST", path, form.toString().getBytes("UTF-8")), "UTF-8"));
    }

    /** Uploads a photo as the app does, as multipart part "image". */
    public void upload(String name, byte[] photo) throws Exception {
        // The boundary "XX" must match the one in the Content-Type passed below; the body is this
        // single part followed by the closing "--XX--" line.
        String head = "--XX\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + name
                + "\"\r\nContent-Type: image/png\r\n\r\n";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head.getBytes("UTF-8"));
        body.write(photo);
        body.write("\r\n--XX--\r\n".getBytes("UTF-8"));
        request("POST", "apis/FileUpload/doUpload", body.toByteArray(), "multipart/form-data; boundary=XX");
    }

    private byte[] request(String method, String path, byte[] body) throws Exception {
        return request(method, path, body, "application/x-www-form-urlencoded");
    }

    private byte[] request(String method, String path, byte[] body, String type) throws Exception {
        // HttpURLConnection's getInputStream throws IOException for a status of 400 or above, so
        // server errors reach callers as exceptions.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + address() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        // Content-Type is set and output enabled only when there is a body; GET requests send
        // none.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    /** Every text that a view and its children show. */
    public static List<String> texts(View view) {
        // Depth first, with a view's own text before its children's; a Button is a TextView, so
        // its label counts too.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds, for
     * at most ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the looper clock by 20 ms and then sleeps 20 ms of real time, so
        // delayed posts and background threads move at about the same pace; the condition is
        // checked after idling, and on timeout fail throws AssertionError.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("condition not met in time");
            Thread.sleep(20);
        }
    }
}
