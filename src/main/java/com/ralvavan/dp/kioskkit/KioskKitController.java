package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.utils.DeviceUtils;
import com.moosepeterson.wrpdbtj.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the publisher's kiosk server (address: the string setting kioskkit_server_url): the
 * catalogue, the account the kiosk is linked to, and the in-app store it sells through.
 */
public class KioskKitController {

    /**
     * Created once, from the context passed to the first getInstance call; contexts passed later
     * are ignored.
     */
    private static KioskKitController instance;

    private final Context context;

    private KioskKitController(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        // The request monitor is initialised once, together with the controller.
        RequestMonitor.getInstance().init(this.context);
    }

    public static synchronized KioskKitController getInstance(Context context) {
        if (instance == null) {
            instance = new KioskKitController(context);
        }
        return instance;
    }

    /**
     * @return the server address, ending with a slash
     */
    public String getServerUrl() {
        return context.getString(R.string.kioskkit_server_url);
    }

    /**
     * @return the account the kiosk's purchases and vouchers belong to: this installation's id
     */
    public String getLinkedLogin() {
        return DeviceUtils.getOpenUDID(context);
    }

    /**
     * @return the name of the in-app store the kiosk sells through
     */
    public String getInAppStoreDisplayName() {
        return context.getString(R.string.kioskkit_store_name);
    }

    /**
     * Reads the catalogue, with what the linked account has acquired. Blocks: call it off the UI
     * thread.
     */
    public List<Issue> fetchIssues() throws ConnectionError {
        // A failed request has already thrown a ConnectionError with its own code; from here on,
        // only the body's content can fail.
        String body = request(buildUrl("catalogue"));
        try {
            URL base = new URL(getServerUrl());
            JSONArray array = new JSONObject(body).getJSONArray("issues");
            List<Issue> issues = new ArrayList<Issue>();
            for (int i = 0; i < array.length(); i++) {
                issues.add(new Issue(array.getJSONObject(i), base));
            }
            return issues;
        } catch (JSONException e) {
            // The HTTP exchange itself succeeded, so an unreadable body is reported with code 200.
            throw new ConnectionError(e.getMessage(), 200);
        } catch (MalformedURLException e) {
            // The kioskkit_server_url setting is not a valid URL, so nothing was sent; this is
            // reported like a missing answer, -1.
            throw new ConnectionError(e.getMessage(), -1);
        }
    }

    /**
     * Asks the server for a free issue (one without SKU) for the linked account. Blocks: call it
     * off the UI thread.
     */
    public void requestObtainIssue(String issueId) throws ConnectionError {
        // The body is not read: the request either returns or throws a ConnectionError.
        request(buildUrl("obtain").appendQueryParameter("issue", issueId));
    }

    /**
     * Redeems a voucher code for the linked account, in the background; the listener is told on
     * the UI thread.
     */
    public void requestUseVoucher(final String voucherCode, final KioskKitVoucherListener listener) {
        // Bound to the main looper, so the listener runs on the UI thread whichever thread calls
        // this method.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call starts its own thread, so concurrent voucher requests may finish
                    // in any order.
                    request(buildUrl("voucher").appendQueryParameter("code", voucherCode));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUseVoucherCompleted(voucherCode);
                        }
                    });
                } catch (final ConnectionError error) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUseVoucherFailed(voucherCode, error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends a request; the request monitor records it while it is enabled.
     */
    private String request(Uri.Builder builder) throws ConnectionError {
        Uri uri = builder.build();
        Map<String, String> packet = new HashMap<String, String>();
        // For buildUrl("voucher") with code X, "url" is the server address followed by "voucher",
        // and "data" is "user=<login>&code=X".
        packet.put("url", uri.buildUpon().clearQuery().build().toString());
        packet.put("data", uri.getEncodedQuery());
        packet.put("raw_data", uri.toString());
        packet.put("method", "GET");
        packet.put("source", "KioskKit");
        packet.put("target", uri.getHost());
        try {
            String body = ConnectionHelper.request(uri.toString());
            // ConnectionHelper.request returns only on success, so success is recorded as 200.
            packet.put("code", "200");
            packet.put("response", body);
            return body;
        } catch (ConnectionError error) {
            packet.put("code", String.valueOf(error.getCode()));
            packet.put("error_code", String.valueOf(error.getCode()));
            packet.put("error_message", error.getMessage());
            // The same error is rethrown, so the caller sees the original code and message.
            throw error;
        } finally {
            // The packet is recorded for both success and failure, but only while the monitor is
            // enabled.
            if (RequestMonitor.getInstance().isEnabled()) RequestMonitor.getInstance().monitor(packet);
        }
    }

    private Uri.Builder buildUrl(String path) {
        // The path is appended to the server address as plain text, which is why that address must
        // end with a slash. Every request carries the linked login as "user".
        return Uri.parse(getServerUrl() + path).buildUpon().appendQueryParameter("user", getLinkedLogin());
    }
}
