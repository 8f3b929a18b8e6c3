/*
 * Defines a Binder IPC callback that carries a grant flag and an optional Bundle between
 * processes. A sender gets an implementation from Stub.asInterface: in the same process it is the
 * Stub itself, otherwise a proxy that writes the interface token, the flag as int 1 or 0 and the
 * Bundle behind a presence marker, then waits for the reply. On the receiving side Stub.onTransact
 * checks the token, reads the values back in that order and calls onGrantedState. Proxy and
 * onTransact must keep the same field order and transaction code.
 */
package com.oplus.aipaint.open;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAiPaintPanelPrivacyCallback extends IInterface {
    /**
     * Interface token; the same text is written literally in the proxy, the Stub constructor and
     * onTransact, so all copies must match.
     */
    String DESCRIPTOR = "com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback";

    void onGrantedState(boolean granted, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IAiPaintPanelPrivacyCallback {
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION; both sides identify this call by that number.
         */
        static final int TRANSACTION_onGrantedState = 1;

        private static class PrivacyCallbackProxy implements IAiPaintPanelPrivacyCallback {
            private IBinder binder;


            PrivacyCallbackProxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onGrantedState(boolean granted, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback");
                    _data.writeInt(granted ? 1 : 0);
                    PrivacyParcelHelper.writeNullableParcelable(_data, bundle, 0);
                    // Flags 0 make this a two-way call: the thread blocks until the receiver
                    // returns, and readException then rethrows any exception the receiver wrote.
                    this.binder.transact(TRANSACTION_onGrantedState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }


        public Stub() {
            // Registers this object as the local implementation, which lets asInterface in the
            // same process return it without marshalling.
            attachInterface(this, "com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback");
        }


        /**
         * A null binder gives null, so callers must check the result before use.
         */
        public static IAiPaintPanelPrivacyCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAiPaintPanelPrivacyCallback)) {
                return new PrivacyCallbackProxy(iBinder);
            }
            return (IAiPaintPanelPrivacyCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface throws SecurityException when the incoming token differs from
                // this descriptor.
                data.enforceInterface("com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback");
                return true;
            } else if (code != TRANSACTION_onGrantedState) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Any non-zero int reads as true, mirroring the 1 or 0 the proxy writes, and the
                // Bundle is read right after it.
                onGrantedState(data.readInt() != 0, (Bundle) PrivacyParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                return true;
            }
        }
    }

    class PrivacyParcelHelper {
        private static <T> T readParcelableOrNull(Parcel parcel, Parcelable.Creator<T> creator) {
            // Presence marker: 0 means null and nothing follows; any other value means the
            // object's data follows, e.g. 1 and then the Bundle contents.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeParcelableOrNull(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Takes a raw Creator, so the result is untyped and callers cast it, as onTransact does to
         * Bundle.
         */
        static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableOrNull(parcel, creator);
        }

        static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int i) {
            writeParcelableOrNull(parcel, parcelable, i);
        }
    }
}
