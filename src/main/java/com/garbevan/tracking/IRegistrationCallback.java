/*
 * Declares a one-method Binder interface that delivers a RegistrationInfo result across processes.
 * Stub is the receiving side: onTransact unpacks the parcel and calls onRegistered. asInterface
 * returns the local object when the binder lives in the same process and otherwise wraps it in
 * Proxy, which packs the call into Parcels and makes a blocking transact. Both sides must agree on
 * the descriptor string, the transaction code and the parcel layout: interface token, then an int
 * flag of 1 or 0, then the RegistrationInfo fields only when the flag is 1.
 */
package com.garbevan.tracking;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRegistrationCallback extends IInterface {

    void onRegistered(RegistrationInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IRegistrationCallback {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object for
            // in-process callers.
            attachInterface(this, "com.garbevan.tracking.IRegistrationCallback");
        }

        public static IRegistrationCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.garbevan.tracking.IRegistrationCallback");
            // A same-process binder is returned directly, so no parceling happens.
            if (((iin != null) && (iin instanceof IRegistrationCallback))) {
                return ((IRegistrationCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query.
                    reply.writeString("com.garbevan.tracking.IRegistrationCallback");
                    return true;
                }
                case TRANSACTION_onRegistered: {
                    // Throws SecurityException if the caller's interface token does not match this
                    // descriptor.
                    data.enforceInterface("com.garbevan.tracking.IRegistrationCallback");
                    RegistrationInfo info;
                    // The flag must mirror the proxy's write order, or the RegistrationInfo fields
                    // would be read from the wrong position.
                    if ((0 != data.readInt())) {
                        info = RegistrationInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    this.onRegistered(info);
                    // Signals success so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this interface does not define fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRegistrationCallback {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRegistered(RegistrationInfo info) throws RemoteException {
                // Pooled Parcels are recycled in the finally block even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garbevan.tracking.IRegistrationCallback");
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onRegistered, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The only transaction code; proxy and stub must use the same value.
         */
        static final int TRANSACTION_onRegistered = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
