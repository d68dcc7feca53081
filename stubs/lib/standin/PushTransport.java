package standin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;

/**
 * Stand-in for the push transport of Google Play services, which can't be had here: while the app
 * runs it asks the stand-in server (the app's server_url, /push/fetch) every second for the pushes
 * kept for this install's token, and hands each to the app's messaging service as the device
 * would, by starting the service that handles com.google.firebase.MESSAGING_EVENT. A token the
 * server renewed is kept and handed to the service as a new token.
 */
public final class PushTransport implements Runnable {

    private static final long PERIOD_MS = 1000;
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static PushTransport running;

    private final Context app;

    private PushTransport(Context app) {
        this.app = app;
    }

    /** Starts the transport for this app, once; a transport of an app that has gone stops. */
    public static synchronized void start(Context app) {
        if (running != null && running.app == app) return;
        running = new PushTransport(app);
        Thread thread = new Thread(running, "push-transport");
        thread.setDaemon(true);
        thread.start();
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }

    /** This install's push token, made on first use. */
    public static synchronized String token(Context app) {
        String token = prefs(app).getString("token", null);
        if (token == null) {
            // A random UUID made on the device, where Firebase issues its tokens from its own
            // servers.
            token = UUID.randomUUID().toString();
            prefs(app).edit().putString("token", token).apply();
        }
        return token;
    }

    @Override
    public void run() {
        // Pushes come only by polling, and only while this process's application is the one this
        // transport was started with; Play services deliver without polling and can start a
        // stopped app.
        while (running == this && MyApplication.getInstance() == app) {
            try {
                fetch();
            } catch (Exception e) {
                // The server may be down a while; the next round asks again.
            }
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.getServerUrl() + "/push/fetch").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("device_token=" + URLEncoder.encode(token(app), "UTF-8")).getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        JSONObject answer = new JSONObject(body.toString("UTF-8"));
        String renewed = answer.optString("new_token", "");
        if (!renewed.isEmpty()) {
            synchronized (PushTransport.class) {
                prefs(app).edit().putString("token", renewed).apply();
            }
            deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", renewed));
        }
        JSONArray pushes = answer.optJSONArray("pushes");
        for (int i = 0; pushes != null && i < pushes.length(); i++) {
            JSONObject data = pushes.getJSONObject(i);
            Intent intent = new Intent(MESSAGING_EVENT);
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.getString(key));
            }
            deliver(intent);
        }
    }

    /** On the app's main thread, the app's messaging service is started with the intent. */
    private void deliver(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (running != this || MyApplication.getInstance() != app) return;
            List<ResolveInfo> services = app.getPackageManager()
                    .queryIntentServices(new Intent(MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
            if (services.isEmpty()) return;
            // Only the first service that answers MESSAGING_EVENT gets the intent, and it is
            // started with startService rather than through the messaging library.
            intent.setClassName(app, services.get(0).serviceInfo.name);
            app.startService(intent);
        });
    }
}
