package com.ralvavan.dp.kioskkit;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * Prices of the in-app store's products.
 */
public class KioskKitProductController {

    private static KioskKitProductController instance;

    /**
     * Created on first use; it holds no state.
     */
    public static synchronized KioskKitProductController getInstance() {
        if (instance == null) {
            instance = new KioskKitProductController();
        }
        return instance;
    }

    /**
     * @return the price to show for the issue
     */
    public String getFormatedPriceForIssue(Context context, Issue issue) {
        // The catalogue's price text, unchanged; it is empty when the catalogue gave no price.
        return issue.getPrice();
    }
}
