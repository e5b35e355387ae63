package com.solritro.www.solritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend replacement for each test, on the port the app's
 * solritro.url setting names, and waits on the main looper, where Volley answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static int port;
    protected static BackendServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(port);
        if (port == 0) {
            port = server.port();
            System.setProperty("solritro.url", "http://127.0.0.1:" + port + "/");
        }
        // The app's folders are fixed once, under the external storage of the test that first
        // reads them; every test keeps that storage, so that the FileProvider finds them.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.FOLDER_APP).getParent());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        SQLiteHandler.getInstance(app).close();
        for (Class<?> type : new Class<?>[]{SQLiteHandler.class, GcmNetworkManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper, its clock going on too, until the condition holds, for ten seconds at most. */
    protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Posts a form to the server and returns its answer. */
    protected static String post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** Stores the server's account for this phone as the signed-in user; returns its uid. */
    protected String signInAs(String phone) throws Exception {
        JSONObject user = new JSONObject(post("login.php", "phone", phone)).getJSONObject("user");
        new SessionManager(app).addUser(user.getString("name"), user.getString("email"), user.getString("phone"),
                user.getString("category"), user.getString("uid"), user.getString("status"), user.getString("created_at"), "");
        new SessionManager(app).setLogin(true);
        return user.getString("uid");
    }
}
