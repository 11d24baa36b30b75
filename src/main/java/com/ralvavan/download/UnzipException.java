package com.ralvavan.download;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

/**
 * Exception raised when unzipping fails, with its message taken from localized resources.
 */
public class UnzipException extends IOException {

	public UnzipException(Context context) {
		super(context.getString(R.string.unzip_ioerror));
	}
	
}
