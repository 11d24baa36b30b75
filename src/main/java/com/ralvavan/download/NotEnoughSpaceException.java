package com.ralvavan.download;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

/**
 * Exception raised when storage lacks room for a download, carrying a localized resource message.
 */
public class NotEnoughSpaceException extends IOException {

	public NotEnoughSpaceException(Context context) {
		super(context.getString(R.string.error_not_enough_space_sdard));
	}
	
}
