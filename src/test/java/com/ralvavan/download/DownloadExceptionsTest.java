package com.ralvavan.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvavan.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadExceptionsTest {

    @Test
    public void messagesComeFromTheResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.error_no_connection), new NoConnectionException(context).getMessage());
        assertEquals(context.getString(R.string.error_no_active_connection), new NoActiveConnectionException(context).getMessage());
        assertEquals(context.getString(R.string.error_connection_lost), new ConnectionLostException(context).getMessage());
        assertEquals(context.getString(R.string.error_not_enough_space_sdard), new NotEnoughSpaceException(context).getMessage());
        assertEquals("The downloaded package could not be extracted.", new UnzipException(context).getMessage());
    }
}
