/*
 * Defines a Binder IPC callback interface with five calls: two state reports, a force-stop signal
 * and two user-event calls that return an optional Bundle. Stub.asInterface yields the Stub itself
 * in the same process or a proxy that marshals each call into a Parcel, sends it with a numeric
 * transaction code and waits for the reply. Stub.onTransact checks the interface token, picks the
 * method by that code, reads the arguments in the order the proxy wrote them and writes back an
 * exception header followed by any result. Every Bundle crosses the wire behind an int presence
 * marker written by ServiceParcelHelper.
 */
package com.oplus.aipaint.open;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAiPaintPanelServiceCallback extends IInterface {
    /**
     * Interface token; copies of this text appear literally throughout the proxy and Stub and must
     * all stay identical.
     */
    String DESCRIPTOR = "com.oplus.aipaint.open.IAiPaintPanelServiceCallback";

    void onAiPaintPanelState(String sceneName, int code, String msg) throws RemoteException;

    /**
     * Same as onAiPaintPanelState with requestId written first, so the receiver reads four values
     * in this order.
     */
    void onAiPaintPanelStateEx(String requestId, String sceneName, int code, String msg) throws RemoteException;

    void onForceStop() throws RemoteException;

    /**
     * Declares no RemoteException, so a call site cannot catch RemoteException by that name; the
     * proxy still rethrows binder failures unchanged, so catch Exception to handle them.
     */
    Bundle onUserEvent(String sceneName, String event, Bundle bundle);

    Bundle onUserEventEx(String requestId, String sceneName, String event, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IAiPaintPanelServiceCallback {
        /**
         * Codes are the wire contract and do not follow declaration order: onUserEvent is 2,
         * onForceStop 3, and the Ex variants 4 and 5; proxy and onTransact must use the same
         * numbers.
         */
        static final int TRANSACTION_onAiPaintPanelState = 1;
        static final int TRANSACTION_onAiPaintPanelStateEx = 4;
        static final int TRANSACTION_onForceStop = 3;
        static final int TRANSACTION_onUserEvent = 2;
        static final int TRANSACTION_onUserEventEx = 5;

        private static class ServiceCallbackProxy implements IAiPaintPanelServiceCallback {
            private IBinder binder;

            ServiceCallbackProxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onAiPaintPanelState(String sceneName, int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
                    _data.writeString(sceneName);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    // Flags 0 make the caller block until the receiver finishes; readException
                    // then rethrows anything the receiver reported.
                    this.binder.transact(TRANSACTION_onAiPaintPanelState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels go back even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAiPaintPanelStateEx(String requestId, String sceneName, int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
                    _data.writeString(requestId);
                    _data.writeString(sceneName);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    this.binder.transact(TRANSACTION_onAiPaintPanelStateEx, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onForceStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
                    // No arguments follow the token, but the call still waits for a reply.
                    this.binder.transact(TRANSACTION_onForceStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle onUserEvent(String sceneName, String event, Bundle bundle) {
                // The outer try catches everything, including RemoteException from transact, and
                // rethrows it through sneakyThrow, since this method declares no checked
                // exceptions.
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    Bundle _result = null;
                    try {
                        _data.writeInterfaceToken("com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
                        _data.writeString(sceneName);
                        _data.writeString(event);
                        ServiceParcelHelper.writeNullableParcelable(_data, bundle, 0);
                        this.binder.transact(TRANSACTION_onUserEvent, _data, _reply, 0);
                        _reply.readException();
                        // Reads the reply's presence marker: 0 yields null, otherwise a Bundle
                        // built from the data after it.
                        _result = (Bundle) ServiceParcelHelper.readNullableParcelable(_reply, Bundle.CREATOR);
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    // Reached only after the inner finally has recycled both parcels.
                    return _result;
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            public Bundle onUserEventEx(String requestId, String sceneName, String event, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
                    _data.writeString(requestId);
                    _data.writeString(sceneName);
                    _data.writeString(event);
                    ServiceParcelHelper.writeNullableParcelable(_data, bundle, 0);
                    this.binder.transact(TRANSACTION_onUserEventEx, _data, _reply, 0);
                    _reply.readException();
                    // The Bundle is read from the reply before the finally block recycles it.
                    return (Bundle) ServiceParcelHelper.readNullableParcelable(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // Rethrows any throwable, checked or not, without declaring it
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased, so no check happens and the throwable leaves with its
                // original type; the RuntimeException return type exists only so the call in
                // onUserEvent can be written as a throw statement.
                throw (T) thrown;
            }
        }

        public Stub() {
            // Registers this as the local implementation under the descriptor so asInterface in
            // the same process returns it directly.
            attachInterface(this, "com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
        }


        /**
         * A null binder yields null; a binder with no matching local object is wrapped in a new
         * proxy on every call.
         */
        public static IAiPaintPanelServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAiPaintPanelServiceCallback)) {
                return new ServiceCallbackProxy(iBinder);
            }
            return (IAiPaintPanelServiceCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Codes in the user call range must carry the matching token, or enforceInterface
                // throws SecurityException.
                data.enforceInterface("com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.aipaint.open.IAiPaintPanelServiceCallback");
                return true;
            }
            // Dispatch chain: code 4, for example, fails the checks for 1, 2 and 3, matches
            // onAiPaintPanelStateEx and reads four values; a code such as 6 reaches
            // super.onTransact.
            if (code != TRANSACTION_onAiPaintPanelState) {
                if (code != TRANSACTION_onUserEvent) {
                    if (code != TRANSACTION_onForceStop) {
                        if (code != TRANSACTION_onAiPaintPanelStateEx) {
                            if (code != TRANSACTION_onUserEventEx) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            // Java evaluates arguments left to right, so the three readString
                            // calls take requestId, sceneName and event in the order the proxy
                            // wrote them.
                            Bundle _result = onUserEventEx(data.readString(), data.readString(), data.readString(), (Bundle) ServiceParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                            reply.writeNoException();
                            // The result follows the no-exception header, matching the proxy's
                            // readException then readNullableParcelable; the return-value flag
                            // marks the Bundle as written as a reply.
                            ServiceParcelHelper.writeNullableParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            onAiPaintPanelStateEx(data.readString(), data.readString(), data.readInt(), data.readString());
                            reply.writeNoException();
                        }
                    } else {
                        onForceStop();
                        reply.writeNoException();
                    }
                } else {
                    // onUserEvent carries no requestId, so only two strings are read before the
                    // Bundle.
                    Bundle _result2 = onUserEvent(data.readString(), data.readString(), (Bundle) ServiceParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    ServiceParcelHelper.writeNullableParcelable(reply, _result2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
            } else {
                onAiPaintPanelState(data.readString(), data.readInt(), data.readString());
                reply.writeNoException();
            }
            // Every matched code ends here and reports the transaction as handled.
            return true;
        }
    }

    /**
     * Encodes a nullable Parcelable as int 1 followed by its data, or int 0 alone, so a null
     * Bundle costs one int; the reader treats any non-zero marker as present.
     */
    class ServiceParcelHelper {
        private static <T> T readParcelableOrNull(Parcel parcel, Parcelable.Creator<T> creator) {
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
         * Returns Object through a raw Creator, so every caller casts the result to Bundle.
         */
        static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableOrNull(parcel, creator);
        }

        static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int i) {
            writeParcelableOrNull(parcel, parcelable, i);
        }
    }
}
