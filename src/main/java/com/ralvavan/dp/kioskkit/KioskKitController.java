package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.net.Uri;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.DeviceUtils;
import com.moosepeterson.wrpdbtj.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the publisher's kiosk server (address: the string setting kioskkit_server_url): the
 * catalogue, the account the kiosk is linked to, and the in-app store it sells through.
 */
public class KioskKitController {

    private static KioskKitController instance;

    private final Context context;

    private KioskKitController(Context context) {
        this.context = context.getApplicationContext();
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
        String body = ConnectionHelper.request(buildUrl("catalogue").toString());
        try {
            URL base = new URL(getServerUrl());
            JSONArray array = new JSONObject(body).getJSONArray("issues");
            List<Issue> issues = new ArrayList<Issue>();
            for (int i = 0; i < array.length(); i++) {
                issues.add(new Issue(array.getJSONObject(i), base));
            }
            return issues;
        } catch (JSONException e) {
            throw new ConnectionError(e.getMessage(), 200);
        } catch (MalformedURLException e) {
            throw new ConnectionError(e.getMessage(), -1);
        }
    }

    /**
     * Asks the server for a free issue (one without SKU) for the linked account. Blocks: call it
     * off the UI thread.
     */
    public void requestObtainIssue(String issueId) throws ConnectionError {
        ConnectionHelper.request(buildUrl("obtain").appendQueryParameter("issue", issueId).toString());
    }

    private Uri.Builder buildUrl(String path) {
        return Uri.parse(getServerUrl() + path).buildUpon().appendQueryParameter("user", getLinkedLogin());
    }
}
