/*
 * Defines a Binder IPC contract through which a client registers a receiver callback, asks for an
 * API version string and posts typed requests to the game side. A caller turns an IBinder into
 * this interface with Stub.asInterface. That returns the local object when the binder lives in the
 * same process, or else a Proxy that marshals each call into a Parcel and transacts it by code. On
 * the serving side, Stub.onTransact reads the same fields in the same order and invokes the
 * implementation, so each Proxy method's write order and onTransact's read order must match. A
 * process-wide default implementation, settable once, takes over calls whose code the remote
 * reports as unhandled.
 */
package com.landaRen.GameStateService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameStateService extends IInterface {
    boolean RegisterReceiver(IGameStateServiceReceiver receiver) throws RemoteException;

    void UnRegisterReceiver(IGameStateServiceReceiver receiver) throws RemoteException;

    String GetApiVersion() throws RemoteException;

    void SendRequestToGame(int type, String data) throws RemoteException;

    abstract class Stub extends Binder implements IGameStateService {
        /**
         * Written as the first token of every request and checked by enforceInterface on receipt,
         * so both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.landaRen.GameStateService.IGameStateService";
        /**
         * Transaction codes identify methods on the wire and must match the codes compiled into
         * the peer process; renumbering one breaks any peer built with the old values.
         */
        static final int TRANSACTION_RegisterReceiver = 1;
        static final int TRANSACTION_UnRegisterReceiver = 2;
        static final int TRANSACTION_GetApiVersion = 3;
        static final int TRANSACTION_SendRequestToGame = 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; a same-process binder yields the real implementation so
         * calls skip marshalling, and any other binder is wrapped in a new Proxy.
         */
        public static IGameStateService asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IGameStateService?(IGameStateService)iin:new Proxy(obj);
            }
        }

        /**
         * Returns true for each code handled here; unknown codes go to Binder.onTransact, which
         * reports them unhandled so the calling proxy can fall back to the default implementation.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
            case TRANSACTION_RegisterReceiver:
                data.enforceInterface(DESCRIPTOR);
                // A null binder read here becomes a null receiver through asInterface and is
                // passed on as is.
                boolean result = this.RegisterReceiver(IGameStateServiceReceiver.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                // Booleans travel as ints, one for true and zero for false; the proxy reads any
                // non-zero value as true.
                reply.writeInt(result ?1:0);
                return true;
            case TRANSACTION_UnRegisterReceiver:
                data.enforceInterface(DESCRIPTOR);
                this.UnRegisterReceiver(IGameStateServiceReceiver.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_GetApiVersion:
                data.enforceInterface(DESCRIPTOR);
                String version = this.GetApiVersion();
                reply.writeNoException();
                reply.writeString(version);
                return true;
            case TRANSACTION_SendRequestToGame:
                // The proxy sends this code one-way, so only the request is read and nothing is
                // written to reply.
                data.enforceInterface(DESCRIPTOR);
                this.SendRequestToGame(data.readInt(), data.readString());
                return true;
            // Answers the framework's descriptor query so a caller can learn which interface this
            // binder implements.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only the first non-null call takes effect: a null argument returns false without storing
         * anything, and any call after one has succeeded throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IGameStateService impl) {
            if(Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if(impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IGameStateService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IGameStateService {
            private IBinder mRemote;
            /**
             * Static, so one default is shared by every Proxy in the process; it is consulted only
             * when transact reports a code unhandled.
             */
            public static IGameStateService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean RegisterReceiver(IGameStateServiceReceiver _receiver) throws RemoteException {
                // Parcels come from a pool and are recycled in the finally block even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(_receiver != null ? _receiver.asBinder() : null);
                    boolean handled = this.mRemote.transact(TRANSACTION_RegisterReceiver, _data, _reply, 0);
                    // An unhandled code with a default set is redirected to the default without
                    // reading the reply; the finally block still recycles both parcels.
                    if(!handled && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().RegisterReceiver(_receiver);
                    } else {
                        // readException rethrows any exception the service reported in place of
                        // writeNoException, before the result int is read.
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void UnRegisterReceiver(IGameStateServiceReceiver _receiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(_receiver != null ? _receiver.asBinder() : null);
                    boolean handled = this.mRemote.transact(TRANSACTION_UnRegisterReceiver, data, reply, 0);
                    if(handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().UnRegisterReceiver(_receiver);
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String GetApiVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean handled = this.mRemote.transact(TRANSACTION_GetApiVersion, data, reply, 0);
                    if(!handled && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().GetApiVersion();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public void SendRequestToGame(int type, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(data);
                    // A one-way call returns without waiting for the game, so no reply parcel is
                    // passed and no remote exception reaches the caller.
                    boolean handled = this.mRemote.transact(TRANSACTION_SendRequestToGame, _data, null, IBinder.FLAG_ONEWAY);
                    if(handled || Stub.getDefaultImpl() == null) {
                        return;
                    }

                    Stub.getDefaultImpl().SendRequestToGame(type, data);
                } finally {
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Implementation whose methods do nothing: registration reports false, the version is null,
     * and asBinder returns null, so there is no binder to transact through.
     */
    class Default implements IGameStateService {
        public boolean RegisterReceiver(IGameStateServiceReceiver _receiver) throws RemoteException {
            return false;
        }

        public void UnRegisterReceiver(IGameStateServiceReceiver _receiver) throws RemoteException {
        }

        public String GetApiVersion() throws RemoteException {
            return null;
        }

        public void SendRequestToGame(int _type, String _data) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
