/*
 * Bound service that implements PdfRenderer. Each render call opens the document path through the
 * PdfDocumentWrapper singleton, renders into a bitmap, and then either saves it as a JPEG or
 * returns it through Binder. initStreams prepares the InputStreamFactory singleton, and onDestroy
 * releases it.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfDocumentWrapper;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class PdfRendererService extends Service {

    protected PdfRenderer.Stub rendererBinder = new PdfRenderer.Stub()
    {


        // The key argument is used as the document's file path, and nothing happens when no file
        // exists there. Exceptions are printed and swallowed, so the call returns normally whether
        // or not a file was written.
        @Override
        public void renderPage(String key, String output, int page, int width, int height) throws RemoteException {

            long ini = System.currentTimeMillis();
            Log.e("Debug", "Start rendering " + key);
            FileOutputStream out = null;
            try {

                File f = new File(key);

                if (f.exists()) {

                    PdfDocumentWrapper.getInstance().open(key);
                    // A bitmap of the requested size is taken from the reuse cache when available
                    // and given back after compression.
                    Bitmap b = ReusedBitmapCache.getInstance().remove(width, height);
                    if (b == null) {
                        b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    }
                    b = PdfDocumentWrapper.getInstance().renderPageFull(b, page, 0, 0, width, height);

                    if (b != null) {

                        out = new FileOutputStream(output);

                        // JPEG at quality 95 goes to the output path, which the connector then
                        // hands to its callback.
                        b.compress(Bitmap.CompressFormat.JPEG, 95, out);

                    }

                    ReusedBitmapCache.getInstance().add(b);
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally
            {
                IOUtils.closeQuietly(out);

            }

            Log.e("Debug", "Rendered in: " + (System.currentTimeMillis() - ini) +"ms");

        }

        @Override
        public Bitmap renderTile(String key, int page, int left, int top, int width, int height, float vScale, float hScale) throws RemoteException {

            Bitmap b = null;
            try {
                File f = new File(key);

                // Returns null when no file exists at the key path, which the Stub sends as a 0
                // flag.
                if (!f.exists()) {
                    return b;
                }

                PdfDocumentWrapper.getInstance().open(key);
                // Unlike in renderPage, tile bitmaps are newly allocated here and not given back
                // to the reuse cache.
                b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                b = PdfDocumentWrapper.getInstance().renderPage(b, page, left, top, width, height, vScale, hScale);

            } catch (Exception e) {
                e.printStackTrace();

            }
            finally
            {
                IOUtils.closeQuietly((OutputStream) null);

            }
            return b;

        }

        @Override
        public void initStreams(String key, String docPath)  throws RemoteException
        {

            InputStreamFactory.getInstance(docPath, key);
        }
    };


    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        InputStreamFactory.release();

    }

    @Override
    public IBinder onBind(Intent intent) {

        return rendererBinder;
    }
}
