package com.ralvavan.dp.kioskwidgets.dal;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    protected static final String PREFS_NAME = "kioskPreferences";

    public static SettingsManager _instance;

    /**
     * The first call's context builds the single instance and later contexts are ignored. The
     * check is not synchronized, so concurrent first calls can each construct one.
     */
    public static SettingsManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new SettingsManager(context);
        }
        return _instance;
    }

    protected SettingsManager(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {

    }

    public void save(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.commit();
    }

    /**
     *
     * @deprecated use {@link SettingsManager#addIssueHash(Context, String , String, String)}
     * @param idIssue - issue id
     * @param md5hash - issue hash
     */
    @Deprecated
    public static void addIssueHash(Context context,String idIssue, String md5hash) {

        // The empty group key makes the stored key just the issue id.
        addIssueHash(context, idIssue, "", md5hash);
    }
    /**
     *
     * @param idIssue - issue id
     * @param md5hash - issue hash
     * @param keysParam - can be used to group issue by user Id or other
     */
    public static void addIssueHash(Context context,String idIssue,String keysParam, String md5hash) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// The stored key is the plain concatenation of id and group key, so ("12", "3") and ("1",
		// "23") both map to "123". An empty group key gives the key the two-argument form uses.
		editor.putString(idIssue + keysParam, md5hash);
		editor.commit();
    }

    /**
     *
     * @deprecated use {@link SettingsManager#getIssueHash(Context, String , String)}
     * @param idIssue - issue id
     */
    @Deprecated
    public static String getIssueHash(Context context,String idIssue) {

        return getIssueHash(context, idIssue, "");
    }


    /**
     *
     * @param idIssue - issue id
     * @return hash - issue hash or null if not found {@link String}
     */
    public static String getIssueHash(Context context,String idIssue, String keysParam) {


        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing was stored under the concatenated key.
        return settings.getString(idIssue + keysParam, null);
    }
}
