package com.ralvavan.dp.kioskwidgets.monitoring;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Base monitoring unit with profiling mechanism
 *
 * @param <T> kind of monitored object to be spawned by this monitory
 */
public abstract class ProfiledMonitor<T extends Monitored> implements Monitor<T> {

    /**
     * Defines a monitoring usage
     */
    public static enum MonitoringProfile {
        /**
         * Order matters: granted() compares ordinals, so each later constant includes the rights
         * of the earlier ones.
         */
        FINAL_CLIENT, TESTER, RALVAVAN
    }

    /**
     * Profile manager used to allow other monitors to retrieve the current app profile
     */
    private static ProfileManager profileManager = new ProfileManager(MonitoringProfile.FINAL_CLIENT);
    /**
     * Profile used by the one-argument setProfile.
     */
    private static final MonitoringProfile defaultProfile = MonitoringProfile.FINAL_CLIENT;

    /**
     * Generates a monitored object of type T
     * @param pData data to store into the monitored object
     * @return the created monitored object of type T
     */
    @Override
    public final T monitor(Map<String, String> pData) {
        return monitor(pData, getMonitoringProfile());
    }

    /**
     * Clear unnecessary information contained in the given monitored object
     * @param pMonitored the monitore object to modify
     */
    @Override
    public final void clear(T pMonitored)
    {
        clear(pMonitored, getMonitoringProfile());
    }

    /**
     * Retrieves monitoring profile of sub classes
     * @return the profile to use for generating monitored objects
     */
    protected abstract MonitoringProfile getMonitoringProfile();

    /**
     * Checks if a given profile allows usages of another profile
     * @param pCurrentProfile the currently set profile
     * @param pDesiredProfile the desired profile
     * @return true if the currently set profile is high enough to allow desired profile, false otherwise
     */
    public static boolean granted(MonitoringProfile pCurrentProfile, MonitoringProfile pDesiredProfile)
    {
        // Example: granted(RALVAVAN, TESTER) is true, granted(FINAL_CLIENT, TESTER) is false.
        return pCurrentProfile.compareTo(pDesiredProfile) >= 0;
    }

    /**
     * Generates a monitored object of type T
     * @param pData data to store into the monitored object
     * @param pMonitoringProfile profile depending on profile the monitored object may contain more or less information
     * @return the created monitored object of type T
     */
    protected abstract T monitor(Map<String, String> pData, MonitoringProfile pMonitoringProfile);

    /**
     * Clear unnecessary information contained in the given monitored object
     * @param pMonitored the monitore object to modify
     * @param pMonitoringProfile profile depending on profile the monitored object will contain more or less information
     */
    protected abstract void clear(T pMonitored, MonitoringProfile pMonitoringProfile);

    /**
     * Retrieves specific information contained into a given monitored object
     * @param pMonitored the monitore object to modify
     * @return A map of information contained into the given monitored object
     */
    @Override
    public final Map<String, String> getInfos(T pMonitored) {
        // Clears the object for the current profile before reading, so getInfos here modifies the
        // monitored object it is given.
        clear(pMonitored);
        return pMonitored.getInfos();
    }

    /**
     * Sets the app wisw monitoring profile (until midnight) to FINAL_CLIENT
     * @param pImplementationDate date when this profile has been set, formated as dd/MM/yyyy only
     */
    public static void setProfile(String pImplementationDate)
    {
        setProfile(pImplementationDate, defaultProfile);
    }

    /**
     * Sets the app wisw monitoring profile (until midnight)
     * @param pImplementationDate date when this profile has been set, formated as dd/MM/yyyy only
     * @param pMonitoringProfile the new app wide monitoring profile
     */
    public static void setProfile(String pImplementationDate, MonitoringProfile pMonitoringProfile)
    {
        profileManager.setProfile(pImplementationDate, pMonitoringProfile);
    }

    /**
     * Retrieves the current app wide profile
     * @return the current app wide profile
     */
    public static MonitoringProfile getAppWiseProfile()
    {
        return profileManager.getCurrentProfile();
    }

    /**
     * Holds the app-wide profile together with the moment it stops being valid.
     */
    private static class ProfileManager {
        private MonitoringProfile profile;
        private Date expiryDate;

        public ProfileManager(MonitoringProfile pProfile) {
            // Expiry is "now", so the initial profile already counts as expired on the first later
            // read and falls back to FINAL_CLIENT.
            this(pProfile, new Date());
        }
        public ProfileManager(MonitoringProfile pProfile, Date pExpiryDate) {
            profile = pProfile;
            expiryDate = pExpiryDate;
        }

        public void setProfile(String pImplementationDate) {
            setProfile(pImplementationDate, MonitoringProfile.RALVAVAN);
        }

        public void setProfile(String pImplementationDate, MonitoringProfile pMonitoringProfile) {
            try {
                // Parsing uses the default time zone, so the date means local midnight at its
                // start.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(pImplementationDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Expiry is the midnight after the given date: "05/03/2020" stays valid until
                // local midnight starting 06/03/2020.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                expiryDate = calendar.getTime();
                // Set only after a successful parse; on a bad date the previous profile and expiry
                // stay unchanged.
                profile = pMonitoringProfile;
            } catch (ParseException pE) {
                pE.printStackTrace();
            }
        }

        public MonitoringProfile getCurrentProfile()
        {
            fallbackIfExpired();
            return profile;
        }

        private void fallbackIfExpired() {
            Date now = new Date();
            // Once expired, the profile is reset for good and stays FINAL_CLIENT until setProfile
            // is called again.
            if(now.after(expiryDate))
                profile = MonitoringProfile.FINAL_CLIENT;
        }
    }
}
