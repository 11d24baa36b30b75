package com.ralvavan.download;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

/**
 * Exception signalling that no network connection is available, with a localized resource message.
 */
public class NoConnectionException extends IOException {

	public NoConnectionException(Context context) {
		super(context.getString(R.string.error_no_connection));
	}

}
