/*
 * Declares a one-method Binder interface through which a client hands the tracking service an
 * IRegistrationCallback. The callback crosses the process boundary as a binder object, and the
 * receiving Stub turns it back into a callable interface with
 * IRegistrationCallback.Stub.asInterface before calling register. asInterface returns the local
 * object in-process and otherwise wraps the binder in Proxy. Parcel layout is the interface token
 * followed by one strong binder.
 */
package com.garbevan.tracking;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITrackingService extends IInterface {

    void register(IRegistrationCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITrackingService {

        public Stub() {
            attachInterface(this, "com.garbevan.tracking.ITrackingService");
        }

        public static ITrackingService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.garbevan.tracking.ITrackingService");
            if (((iin != null) && (iin instanceof ITrackingService))) {
                return ((ITrackingService) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.garbevan.tracking.ITrackingService");
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface("com.garbevan.tracking.ITrackingService");
                    IRegistrationCallback callback;
                    // A null binder in the parcel yields a null callback, so register
                    // implementations can receive null.
                    callback = IRegistrationCallback.Stub.asInterface(data.readStrongBinder());
                    this.register(callback);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITrackingService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(IRegistrationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garbevan.tracking.ITrackingService");
                    // The callback travels as its binder, and null is written when no callback is
                    // given.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(TRANSACTION_register, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Equals IRegistrationCallback's code, which is harmless because each Stub dispatches only
         * its own transactions.
         */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
