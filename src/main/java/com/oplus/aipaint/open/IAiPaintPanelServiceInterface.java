/*
 * Defines the Binder interface through which a client asks an AI paint panel service to start or
 * destroy a panel for a package name, to report whether the panel is supported or disabled for it,
 * and to add or remove a callback. Stub.asInterface gives the caller either the in-process
 * implementation or a RemoteProxy. RemoteProxy turns each call into a Parcel tagged with a
 * transaction code, and Stub.onTransact on the service side unpacks it in the same order and runs
 * the abstract method. Results and exceptions travel back in the reply Parcel. ParcelHelper
 * carries the optional Bundle behind an int presence flag.
 */
package com.oplus.aipaint.open;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAiPaintPanelServiceInterface extends IInterface {
    /**
     * The proxy writes this token first in every request and onTransact checks it before reading
     * arguments. It is also the answer to INTERFACE_TRANSACTION, so the caller and the service
     * must use the identical string.
     */
    String DESCRIPTOR = "com.oplus.aipaint.open.IAiPaintPanelServiceInterface";

    void destroyAiPaintPanel(String pkgName) throws RemoteException;

    int getDisableStatus(String pkgName) throws RemoteException;

    boolean isPaintPanelSupport(String pkgName) throws RemoteException;

    void registerCallback(IAiPaintPanelServiceCallback callback) throws RemoteException;

    void startAiPaintPanel(String pkgName, Bundle bundle) throws RemoteException;

    void unRegisterCallback(IAiPaintPanelServiceCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IAiPaintPanelServiceInterface {
        /**
         * Proxy and stub map codes to methods only through these constants, so both sides need the
         * same numbering. All six values lie between FIRST_CALL_TRANSACTION and
         * LAST_CALL_TRANSACTION, so each call gets the interface-token check in onTransact.
         */
        static final int TRANSACTION_destroyAiPaintPanel = 2;
        static final int TRANSACTION_getDisableStatus = 6;
        static final int TRANSACTION_isPaintPanelSupport = 5;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_startAiPaintPanel = 1;
        static final int TRANSACTION_unRegisterCallback = 4;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface on this binder return the object
         * itself, so asInterface in the same process skips marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. For a binder from another process, queryLocalInterface finds
         * nothing and the caller gets a RemoteProxy. For this process's own Stub, the same object
         * comes back and calls run directly.
         */
        public static IAiPaintPanelServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A local object of some other interface type is also wrapped in a proxy instead of
            // being cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAiPaintPanelServiceInterface)) {
                return new RemoteProxy(obj);
            }
            return (IAiPaintPanelServiceInterface) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface consumes the token that writeInterfaceToken placed ahead of the
            // arguments. This keeps the following reads aligned, and a request with a different
            // token fails here before any method runs.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION falls outside the call range, so it carries no token and is
            // answered with the descriptor alone.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_startAiPaintPanel:
                        // The Bundle is read as an int flag followed, only if the flag is nonzero,
                        // by its contents, matching ParcelHelper.writeNullable in the proxy.
                        startAiPaintPanel(data.readString(), (Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR));
                        reply.writeNoException();
                        break;
                    case TRANSACTION_destroyAiPaintPanel:
                        destroyAiPaintPanel(data.readString());
                        reply.writeNoException();
                        break;
                    case TRANSACTION_registerCallback:
                        // A null binder in the request becomes a null callback, because
                        // asInterface returns null for it.
                        registerCallback(IAiPaintPanelServiceCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        break;
                    case TRANSACTION_unRegisterCallback:
                        unRegisterCallback(IAiPaintPanelServiceCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        break;
                    case TRANSACTION_isPaintPanelSupport:
                        // The boolean travels as an int, 1 or 0, written after the no-exception
                        // header. The proxy treats any nonzero value as true.
                        boolean result = isPaintPanelSupport(data.readString());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        break;
                    case TRANSACTION_getDisableStatus:
                        int result2 = getDisableStatus(data.readString());
                        reply.writeNoException();
                        reply.writeInt(result2);
                        break;
                    default:
                        // Codes this interface does not define go to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
                // Returning true tells Binder that the code was handled and the reply is filled.
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Each method obtains a request and a reply Parcel and writes the token and then the
         * arguments in the order onTransact reads them. It sends them with flags 0, which waits
         * for the reply, then calls readException and recycles both Parcels in finally, even if
         * the transaction throws.
         */
        private static class RemoteProxy implements IAiPaintPanelServiceInterface {
            private IBinder remote;

            RemoteProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.oplus.aipaint.open.IAiPaintPanelServiceInterface
            public void startAiPaintPanel(String pkgName, Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    // A null config is sent as a single 0 int. A non-null one is sent as 1
                    // followed by the Bundle written with flags 0.
                    ParcelHelper.writeNullable(_data, config, 0);
                    this.remote.transact(Stub.TRANSACTION_startAiPaintPanel, _data, _reply, 0);
                    // readException rethrows any exception the service recorded in the reply. A
                    // void call therefore still fails on the caller side when the service throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.aipaint.open.IAiPaintPanelServiceInterface
            public void destroyAiPaintPanel(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    this.remote.transact(Stub.TRANSACTION_destroyAiPaintPanel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.aipaint.open.IAiPaintPanelServiceInterface
            public void registerCallback(IAiPaintPanelServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeStrongInterface sends the callback's binder. The service receives a
                    // proxy to it, or null if callback is null.
                    _data.writeStrongInterface(callback);
                    this.remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.aipaint.open.IAiPaintPanelServiceInterface
            public void unRegisterCallback(IAiPaintPanelServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    this.remote.transact(Stub.TRANSACTION_unRegisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.aipaint.open.IAiPaintPanelServiceInterface
            public boolean isPaintPanelSupport(String pkgName) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    this.remote.transact(Stub.TRANSACTION_isPaintPanelSupport, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int decodes as true, so a reply of 1 gives true and 0 leaves the
                    // initial false.
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.aipaint.open.IAiPaintPanelServiceInterface
            public int getDisableStatus(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    this.remote.transact(Stub.TRANSACTION_getDisableStatus, _data, _reply, 0);
                    _reply.readException();
                    // The result is read after readException has consumed the reply header and
                    // before finally recycles the reply.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Reads and writes a Parcelable that may be null, using one leading int as a presence flag.
     * readNullable and writeNullable must be used as a pair on the two sides of a transaction.
     */
    class ParcelHelper {
        /**
         * The wildcard creator makes the result Object, so callers cast it, as onTransact does to
         * Bundle.
         */
        static Object readNullable(Parcel p, Parcelable.Creator<?> c) {
            return readNullableFromParcel(p, c);
        }

        static void writeNullable(Parcel p, Parcelable value, int flags) {
            writeNullableToParcel(p, value, flags);
        }

        private static <T> T readNullableFromParcel(Parcel p, Parcelable.Creator<T> c) {
            // A flag of 0 returns null without touching the creator. Any other flag lets the
            // creator read the object that follows.
            if (p.readInt() != 0) {
                return c.createFromParcel(p);
            }
            return null;
        }

        /**
         * The flag is always written, 1 before the contents or a lone 0 for null, so the reader
         * can tell the two cases apart.
         */
        private static <T extends Parcelable> void writeNullableToParcel(Parcel p, T value, int flags) {
            if (value != null) {
                p.writeInt(1);
                value.writeToParcel(p, flags);
                return;
            }
            p.writeInt(0);
        }
    }
}
