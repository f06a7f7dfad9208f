/*
 * Carries four calls from the push service to a client over Binder. A caller turns an IBinder into
 * this interface with Stub.asInterface. In the client's own process the call goes straight to the
 * Stub subclass. Otherwise Proxy packs each call into a Parcel and sends it with a transaction
 * code, and Stub.onTransact on the receiving side unpacks it and calls the matching abstract
 * method. Every call blocks for the reply and rethrows any exception the receiver wrote into it.
 */
package com.cn21.push;

/**
 * Binder callback from the push service to a client: delivered messages, the client's app key,
 * and the MQTT-connected notice. Stub and Proxy agree on DESCRIPTOR, the transaction codes and
 * the argument order.
 */
public interface IPushServiceCallback extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements IPushServiceCallback
    {
        /**
         * Every Proxy call writes this as its interface token, and enforceInterface in onTransact
         * checks it, so a transaction carrying another token is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.cn21.push.IPushServiceCallback";

        public Stub()
        {
            // Registers this object as its own local interface, so queryLocalInterface on this
            // Binder returns it and asInterface skips the Proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a new Proxy that forwards over IPC; callers use the result the same way in
         * every case.
         */
        public static IPushServiceCallback asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPushServiceCallback))) {
                return ((IPushServiceCallback)iin);
            }
            return new IPushServiceCallback.Stub.Proxy(obj);
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * Each branch reads arguments in the order Proxy wrote them, calls the implementation,
         * then writes the no-exception marker before any result; an unknown code falls through to
         * Binder's default handling.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the framework's interface query with the descriptor, with no token
                    // check first.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_response:
                {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    // A leading int says whether a Bundle follows: 0 means null and anything else
                    // means one was written, matching Proxy.response, which writes 1 or 0.
                    if ((0!=data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.response(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAppKey:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.setAppKey(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAppkey:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getAppkey();
                    reply.writeNoException();
                    // The result comes after the no-exception marker, so the Proxy side must call
                    // readException before readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_mqttConnected:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.mqttConnected();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushServiceCallback
        {
            /**
             * Binder of the remote Stub, through which every call is sent.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            @Override public void response(android.os.Bundle mBundle) throws android.os.RemoteException
            {
                // Parcels come from the shared pool and are recycled in finally, even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mBundle!=null)) {
                        _data.writeInt(1);
                        mBundle.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call that blocks until the receiver replies;
                    // readException then rethrows any exception the receiver recorded.
                    mRemote.transact(Stub.TRANSACTION_response, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void setAppKey(java.lang.String appkey) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appkey);
                    mRemote.transact(Stub.TRANSACTION_setAppKey, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public java.lang.String getAppkey() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppkey, _data, _reply, 0);
                    _reply.readException();
                    // A null key written by the receiver reads back as null.
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public void mqttConnected() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_mqttConnected, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The codes count up from FIRST_CALL_TRANSACTION by position, so both sides must be built
         * from the same list, and inserting a method shifts every later code.
         */
        static final int TRANSACTION_response = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setAppKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getAppkey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_mqttConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    public void response(android.os.Bundle mBundle) throws android.os.RemoteException;

    public void setAppKey(java.lang.String appkey) throws android.os.RemoteException;

    public java.lang.String getAppkey() throws android.os.RemoteException;

    public void mqttConnected() throws android.os.RemoteException;
}
