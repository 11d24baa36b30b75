package com.ralvavan.download;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

/**
 * Exception raised when no network connection is active, with its message loaded from localized
 * resources.
 */
public class NoActiveConnectionException extends IOException {

	public NoActiveConnectionException(Context context) {
		super(context.getString(R.string.error_no_active_connection));
	}

}
