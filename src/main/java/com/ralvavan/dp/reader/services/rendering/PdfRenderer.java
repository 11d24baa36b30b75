/*
 * Defines a Binder interface for rendering document pages in a bound service, built in the same
 * shape as an AIDL-generated one. Callers get an instance from Stub.asInterface. When the binder
 * lives in the caller's process this is the Stub itself; otherwise it is a Proxy that packs
 * arguments into a Parcel, sends them with a transaction code and unpacks the reply.
 * Stub.onTransact reads the arguments back in the same order and calls the real implementation.
 * Proxy and onTransact must agree on the descriptor, the codes, and the order and types of every
 * value.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PdfRenderer extends IInterface {

   /**
     * Renders a page in the service process and writes it as a JPEG to output.
     * @param key
     * @param output
     * @param pageNumber
     * @param screenWidth
     * @param screenHeight
     */
    public void renderPage(String key,  String output, int pageNumber, int screenWidth, int screenHeight) throws RemoteException;

    /**
     * Returns the rendered tile or null; over Binder the bitmap travels by value in the reply,
     * after a presence flag.
     */
    public Bitmap renderTile(String key, int pageNumber, int left, int top, int screenWidth, int screenHeight, float vScale, float hScale) throws RemoteException;


    /**
     * Gives the service the key and the document path it needs to open the document's streams.
     * @param key
     * @param docPath
     */
    void initStreams(String key, String docPath)  throws RemoteException;


    public static abstract class Stub extends Binder implements PdfRenderer {

        private static class Proxy implements PdfRenderer {

            private IBinder remote;


            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {

                return remote;

            }

            @Override
            public void initStreams(String key, String docPath) throws android.os.RemoteException {

                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {

                    // The interface token lets enforceInterface on the receiving side reject a
                    // parcel built for a different interface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(docPath);

                    this.remote.transact(Stub.TRANSACTION_initStreams, _data, _reply, 0);

                    // Rethrows any exception the service side wrote into the reply, so a failed
                    // call surfaces here instead of returning quietly.
                    _reply.readException();


                } finally {

                    // Parcels come from a shared pool and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();

                    _data.recycle();

                }
            }

            @Override
            public void renderPage(String key, String output, int pageNumber, int screenWidth, int screenHeight) throws android.os.RemoteException {

                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(output);
                    _data.writeInt(pageNumber);
                    _data.writeInt(screenWidth);
                    _data.writeInt(screenHeight);

                    this.remote.transact(Stub.TRANSACTION_renderPage, _data, _reply, 0);

                    _reply.readException();


                } finally {

                    _reply.recycle();

                    _data.recycle();

                }
            }

            @Override
            public Bitmap renderTile(String key, int pageNumber, int left, int top, int screenWidth, int screenHeight, float vScale, float hScale) throws RemoteException {


                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                Bitmap b = null;

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeInt(pageNumber);
                    _data.writeInt(left);
                    _data.writeInt(top);
                    _data.writeInt(screenWidth);
                    _data.writeInt(screenHeight);
                    _data.writeFloat(vScale);
                    _data.writeFloat(hScale);

                    this.remote.transact(Stub.TRANSACTION_renderTile, _data, _reply, 0);

                    _reply.readException();

                    // Reads the flag written by onTransact: nonzero means a bitmap follows, and 0
                    // means the service returned null.
                    if (0 != _reply.readInt()) {

                        b = Bitmap.CREATOR.createFromParcel(_reply);

                    }

                } finally {

                    _reply.recycle();

                    _data.recycle();

                }


                return b;
            }
        }
        /**
         * Must be identical for Proxy and Stub, because it is written as the interface token and
         * checked by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.ralvavan.dp.reader.services.rendering.IPdfRenderer";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION and onTransact dispatches on them, so a new
         * method needs the next free value on both sides.
         */
        static final int TRANSACTION_initStreams = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_renderPage = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_renderTile = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Returns null for a null binder, the local implementation when the binder is in this
         * process, and otherwise a Proxy wrapping it.
         */
        public static PdfRenderer asInterface(IBinder obj) {

            if (obj == null) {

                return null;

            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof PdfRenderer) {
                return ((PdfRenderer) iin);
            }

            return new Proxy(obj);

        }


        @Override
        public IBinder asBinder() {

            return this;

        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {

            switch (code) {

                // Answers the framework's descriptor query without any interface check.
                case INTERFACE_TRANSACTION:

                    reply.writeString(DESCRIPTOR);

                    return true;

                case TRANSACTION_initStreams:

                    data.enforceInterface(DESCRIPTOR);

                    String _arg0_init = data.readString();
                    String _arg1_init = data.readString();

                    this.initStreams(_arg0_init, _arg1_init);

                    reply.writeNoException();

                    return true;


                // Arguments are read in the order Proxy.renderPage wrote them: key, output, page
                // number, width, height.
                case TRANSACTION_renderPage: {

                    data.enforceInterface(DESCRIPTOR);

                    String _arg0_rp = data.readString();
                    String _arg1_rp = data.readString();
                    int _arg2_rp = data.readInt();
                    int _arg3_rp = data.readInt();
                    int _arg4_rp = data.readInt();

                    this.renderPage(_arg0_rp, _arg1_rp, _arg2_rp, _arg3_rp, _arg4_rp);

                    reply.writeNoException();

                    return true;

                }

                case TRANSACTION_renderTile: {

                    data.enforceInterface(DESCRIPTOR);

                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    int _arg5 = data.readInt();
                    float _arg6 = data.readFloat();
                    float _arg7 = data.readFloat();


                    Bitmap _result = this.renderTile(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);

                    reply.writeNoException();

                    if (_result != null) {

                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the bitmap as a return value being
                        // written into the reply.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    } else {

                        reply.writeInt(0);

                    }

                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

}
