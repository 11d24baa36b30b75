/*
 * Exception raised when a network connection is lost, carrying a localized message from resources.
 */
package com.ralvavan.download;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

public class ConnectionLostException extends IOException {

	public ConnectionLostException(Context context) {
		super(context.getString(R.string.error_connection_lost));
	}

}
