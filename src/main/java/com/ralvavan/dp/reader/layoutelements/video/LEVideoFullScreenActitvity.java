/*
 * Runs the full-screen player that LEVideo starts and reports back to it. onCreate keeps the
 * LEVideoDescription from the launching Intent. backWithResult returns the position, the playing
 * state and that description, or cancels on error. While the activity lives, it replaces the
 * process-wide uncaught exception handler and restores the previous one in onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.utils.media.VideoActivity;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Full Screen Activity for {@link LEVideo} based on
 * com.ralvavan.utils.media.VideoActivity
 * 
 * 
 */
public class LEVideoFullScreenActitvity extends VideoActivity implements UncaughtExceptionHandler
{

	// LEVideo get result REQUEST CODE
	public static final int REQUEST_CODE_LEVIDEO = 5113;

	// LEVideoDescription extra key
	public final static String EXTRA_DESCRIPTION = "ExtraDescription";

	// To store UncaughtExceptionHandler
	private UncaughtExceptionHandler _previousUncaughtExceptionHandler;

	// LEVideoDescription which store values in activity result
	private LEVideoDescription _layoutElementDescription;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// set to handle uncaught exception
		_previousUncaughtExceptionHandler = Thread
		    .getDefaultUncaughtExceptionHandler();
		// The previous handler is saved first, so uncaughtException and onDestroy can hand control
		// back to it.
		Thread.setDefaultUncaughtExceptionHandler(this);

		if (this.getIntent() != null)
		{
			_layoutElementDescription = (LEVideoDescription) this.getIntent()
			    .getSerializableExtra(EXTRA_DESCRIPTION);
		}
	}

	@Override
	protected void backWithResult(boolean hasError)
	{
		if (hasError)
		{
			setResult(RESULT_CANCELED);
		}
		else
		{
			Intent result = new Intent();
			// The position is in milliseconds, as read from the video view when leaving.
			result.putExtra("resultPosition", _videoView.getCurrentPosition());
			result.putExtra("resultIsPlaying", _videoView.isPlaying());
			result.putExtra(EXTRA_DESCRIPTION, _layoutElementDescription);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Restores the handler saved in onCreate, so later crashes are no longer routed through
		// this activity.
		Thread.setDefaultUncaughtExceptionHandler(_previousUncaughtExceptionHandler);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable except)
	{
		Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread "
		    + thread.getId() + " : " + except.getMessage() + ", the associated activity will be closed");
		except.printStackTrace();
		finish();
		// The previous handler is assumed to be non-null here, since it is called unchecked.
		_previousUncaughtExceptionHandler.uncaughtException(thread, except);
	}
}
