package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told, on the UI thread, how a voucher request ended.
 */
public interface KioskKitVoucherListener {

    /**
     * Called on the UI thread after the server accepted the code.
     */
    void onUseVoucherCompleted(String voucherCode);

    /**
     * The error's code is the HTTP status, or -1 when the server did not answer.
     */
    void onUseVoucherFailed(String voucherCode, ConnectionError error);
}
