package com.ralvavan.utils.share;

/**
 * The services content can be shared through.
 */
public class ShareServiceFactory {

    /**
     * A share service, with the package of the app that provides it.
     */
    public enum ShareServiceEnum {
        /**
         * The package name pins the share intent to this app.
         */
        GMAIL("com.google.android.gm");

        private final String packageName;

        ShareServiceEnum(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
