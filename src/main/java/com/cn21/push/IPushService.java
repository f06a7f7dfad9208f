/*
 * Defines a Binder IPC contract for five push-service calls, with Stub decoding calls on the
 * service side and Proxy encoding them on the caller side. A Proxy call writes the interface token
 * and arguments into a Parcel and sends it under a transaction code. Stub.onTransact then checks
 * the token, rebuilds the arguments, invokes the implementation and writes results and updated
 * arguments into the reply. Both sides must use the same codes, descriptor and field order, since
 * the Parcel carries no field names.
 */
package com.cn21.push;

import android.os.IBinder;

import java.util.List;

public interface IPushService  extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IPushService
    {
        /**
         * Interface token written by every Proxy call and checked by enforceInterface; on a
         * mismatch the service side throws instead of running the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.cn21.push.IPushService";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this stub under the descriptor so that queryLocalInterface on it returns
            // the stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.cn21.push.IPushService interface,
         * generating a proxy if needed.
         */
        public static IPushService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // In the same process the binder is the stub itself, so the caller gets the
            // implementation directly and no parceling happens; otherwise a Proxy wraps the remote
            // binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPushService))) {
                return ((IPushService)iin);
            }
            return new IPushService.Stub.Proxy(obj);
        }
        public android.os.IBinder asBinder()
        {
            return this;
        }
        /**
         * Dispatches on the transaction code; each branch returns true once the reply is written,
         * so the framework treats the call as handled.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Framework query for the descriptor, answered without calling any method.
                case INTERFACE_TRANSACTION:
                    {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                case TRANSACTION_registerCallback:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        android.os.Bundle _arg0;
                        // A leading int tells whether a Bundle follows: 0 means null, and any
                        // other value means its contents come next.
                        if ((0!=data.readInt())) {
                            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                        }
                        else {
                            _arg0 = null;
                        }
                        com.cn21.push.IPushServiceCallback _arg1;
                        // Rebuilds the callback interface from the received binder through the
                        // callback's own Stub.asInterface.
                        _arg1 = com.cn21.push.IPushServiceCallback.Stub.asInterface(data.readStrongBinder());
                        this.registerCallback(_arg0, _arg1);
                        reply.writeNoException();
                        // Writes the Bundle back after the call with the same presence flag, so
                        // changes the service made reach the caller's Bundle.
                        if ((_arg0!=null)) {
                            reply.writeInt(1);
                            _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        }
                        else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                case TRANSACTION_unregisterCallback:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        android.os.Bundle _arg0;
                        if ((0!=data.readInt())) {
                            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                        }
                        else {
                            _arg0 = null;
                        }
                        com.cn21.push.IPushServiceCallback _arg1;
                        _arg1 = com.cn21.push.IPushServiceCallback.Stub.asInterface(data.readStrongBinder());
                        // Same decoding as registerCallback, including the Bundle written back
                        // into the reply.
                        this.unregisterCallback(_arg0, _arg1);
                        reply.writeNoException();
                        if ((_arg0!=null)) {
                            reply.writeInt(1);
                            _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        }
                        else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    
                case TRANSACTION_subscribeTopic:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        List<String> _arg0;
                        // The topic list arrives as a new list and is sent back after the call, so
                        // the caller's list reflects any change the service made.
                        _arg0 = data.createStringArrayList();
                        String _arg1;
                        _arg1 = data.readString();
                        this.subscribeTopic(_arg0, _arg1);
                        reply.writeNoException();
                        reply.writeStringList(_arg0);
                        return true;
                    }
                case TRANSACTION_unSubscribeTopic:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        List<String> _arg0;
                        _arg0 = data.createStringArrayList();
                        String _arg1;
                        _arg1 = data.readString();
                        // Decoded exactly like subscribeTopic; only the method invoked differs.
                        this.unSubscribeTopic(_arg0, _arg1);
                        reply.writeNoException();
                        reply.writeStringList(_arg0);
                        return true;
                    }
                case TRANSACTION_isMqttOnline:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result = this.isMqttOnline();
                        reply.writeNoException();
                        // The boolean travels as an int, 1 for true and 0 for false.
                        reply.writeInt(_result?1:0);
                        return true;
                    }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Caller-side implementation that turns each method into one synchronous transact on the
         * remote binder.
         */
        private static class Proxy implements IPushService
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            public void registerCallback(android.os.Bundle mBundle, com.cn21.push.IPushServiceCallback cb) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the stub's flag handling. The stub writes the Bundle back only if it
                    // received one, so readFromParcel below runs only when mBundle was non-null.
                    if ((mBundle!=null)) {
                        _data.writeInt(1);
                        mBundle.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows any exception recorded in the reply before any result is read.
                    _reply.readException();
                    if ((0!=_reply.readInt())) {
                        mBundle.readFromParcel(_reply);
                    }
                }
                finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void unregisterCallback(android.os.Bundle mBundle, com.cn21.push.IPushServiceCallback cb) throws android.os.RemoteException
            {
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
                    _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    if ((0!=_reply.readInt())) {
                        mBundle.readFromParcel(_reply);
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void subscribeTopic(List<String> topics, String appkey) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(topics);
                    _data.writeString(appkey);
                    mRemote.transact(Stub.TRANSACTION_subscribeTopic, _data, _reply, 0);
                    _reply.readException();
                    // Replaces the contents of the caller's topics list with the list the service
                    // sent back.
                    _reply.readStringList(topics);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void unSubscribeTopic(List<String> topics, String appkey) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(topics);
                    _data.writeString(appkey);
                    mRemote.transact(Stub.TRANSACTION_unSubscribeTopic, _data, _reply, 0);
                    _reply.readException();
                    // As in subscribeTopic, the caller's list is overwritten with the returned
                    // one.
                    _reply.readStringList(topics);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isMqttOnline() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the interface token; the answer is a single int in the reply.
                    mRemote.transact(Stub.TRANSACTION_isMqttOnline, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true.
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Consecutive codes counted from FIRST_CALL_TRANSACTION; a caller and a service built with
         * different values would dispatch calls to the wrong branch.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_subscribeTopic = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unSubscribeTopic = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isMqttOnline = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }
    /**
     * The five calls that both Stub and Proxy implement; each can throw RemoteException when the
     * remote process cannot be reached.
     */
    public void registerCallback(android.os.Bundle mBundle, com.cn21.push.IPushServiceCallback cb) throws android.os.RemoteException;
    public void unregisterCallback(android.os.Bundle mBundle,com.cn21.push.IPushServiceCallback cb) throws android.os.RemoteException;
    public void subscribeTopic(List<String> topiclist, String appkey) throws android.os.RemoteException;
    public void unSubscribeTopic(List<String> topiclist, String appkey) throws android.os.RemoteException;
    public boolean isMqttOnline() throws android.os.RemoteException;
}
