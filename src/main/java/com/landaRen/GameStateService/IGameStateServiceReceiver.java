/*
 * Defines the callback contract through which a service notifies a registered client of game
 * readiness, game state strings, and the creation, data availability and destruction of a
 * shared-memory thread timeline. The creation call carries two file descriptors and a frame
 * interval, the data-ready call carries an offset and a size, and the destruction call carries
 * nothing. Stub.asInterface, the Proxy and Stub.onTransact work as in the service interface: the
 * proxy writes arguments in a fixed order, onTransact reads them back in that order, and a
 * once-settable static default handles codes the remote leaves unhandled. Unlike the service's
 * request call, every callback here is a blocking two-way transaction.
 */
package com.landaRen.GameStateService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IGameStateServiceReceiver extends IInterface {
    void OnGameReady() throws RemoteException;

    void OnGameState(String state) throws RemoteException;

    /**
     * Either descriptor may be null; each is marshalled with a leading presence flag so null
     * survives the trip.
     */
    void ThreadsTimelineSharedMemCreated(ParcelFileDescriptor sharedMemFd, ParcelFileDescriptor sharedMemFinishedFd, int frameInterval) throws RemoteException;

    /**
     * Offset and size travel as two plain ints; this code applies no range check to them.
     */
    void ThreadsTimelineDataReady(int sharedMemDataOffset, int sharedMemDataSize) throws RemoteException;

    void ThreadsTimelineSharedMemDestroyed() throws RemoteException;

    abstract class Stub extends Binder implements IGameStateServiceReceiver {
        /**
         * Each request starts with this token and enforceInterface on the receiving side rejects a
         * mismatch, so service and client must agree on it.
         */
        private static final String DESCRIPTOR = "com.landaRen.GameStateService.IGameStateServiceReceiver";
        /**
         * Codes are positional on the wire, so the service's copy of this interface must use the
         * same numbering for each callback.
         */
        static final int TRANSACTION_OnGameReady = 1;
        static final int TRANSACTION_OnGameState = 2;
        static final int TRANSACTION_ThreadsTimelineSharedMemCreated = 3;
        static final int TRANSACTION_ThreadsTimelineDataReady = 4;
        static final int TRANSACTION_ThreadsTimelineSharedMemDestroyed = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A receiver from the same process resolves to the local object and its callbacks run as
         * direct calls; a binder from another process is wrapped in a new Proxy on every call
         * here.
         */
        public static IGameStateServiceReceiver asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IGameStateServiceReceiver?(IGameStateServiceReceiver)iin:new Proxy(obj);
            }
        }

        /**
         * Each handled callback writes writeNoException after the implementation returns, which
         * the proxy's readException consumes; an exception thrown by the implementation skips that
         * write.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
            case TRANSACTION_OnGameReady:
                data.enforceInterface(DESCRIPTOR);
                this.OnGameReady();
                reply.writeNoException();
                return true;
            case TRANSACTION_OnGameState:
                data.enforceInterface(DESCRIPTOR);
                // A null string written by the proxy reads back as null and is passed on
                // unchanged.
                this.OnGameState(data.readString());
                reply.writeNoException();
                return true;
            // Each nullable descriptor is preceded by an int flag, zero meaning null with nothing
            // following and non-zero meaning the descriptor follows. For example, a null first
            // descriptor and a present second one arrive as 0, then 1 and the descriptor, then the
            // interval.
            case TRANSACTION_ThreadsTimelineSharedMemCreated:
                data.enforceInterface(DESCRIPTOR);
                ParcelFileDescriptor sharedMemFd;
                if(data.readInt() != 0) {
                    sharedMemFd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                } else {
                    sharedMemFd = null;
                }
                ParcelFileDescriptor sharedMemFinishedFd;
                if(data.readInt() != 0) {
                    sharedMemFinishedFd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                } else {
                    sharedMemFinishedFd = null;
                }
                // The interval is read last, after both flag-and-descriptor pairs, matching its
                // position in the request.
                this.ThreadsTimelineSharedMemCreated(sharedMemFd, sharedMemFinishedFd, data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_ThreadsTimelineDataReady:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the first int read is the offset and
                // the second the size, matching the proxy's write order.
                this.ThreadsTimelineDataReady(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_ThreadsTimelineSharedMemDestroyed:
                data.enforceInterface(DESCRIPTOR);
                this.ThreadsTimelineSharedMemDestroyed();
                reply.writeNoException();
                return true;
            // Answers the framework's descriptor query with this interface's name.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Same rule as the service interface: null is refused with false, and a second successful
         * setting throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IGameStateServiceReceiver impl) {
            if(Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if(impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IGameStateServiceReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IGameStateServiceReceiver {
            private IBinder mRemote;
            /**
             * Static and shared by all receiver proxies in the process; used only when the remote
             * reports a code unhandled.
             */
            public static IGameStateServiceReceiver sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Flags 0 makes the call two-way, so it blocks until the client's handler returns, and
             * an exception the client reported is rethrown by readException.
             */
            public void OnGameReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean handled = this.mRemote.transact(TRANSACTION_OnGameReady, data, reply, 0);
                    // A handled code, or no default, leads to checking the reply; only an
                    // unhandled code with a default set goes to the default instead.
                    if(handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().OnGameReady();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void OnGameState(String state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(state);
                    boolean handled = this.mRemote.transact(TRANSACTION_OnGameState, data, reply, 0);
                    if(handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().OnGameState(state);
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void ThreadsTimelineSharedMemCreated(ParcelFileDescriptor sharedMemFd, ParcelFileDescriptor sharedMemFinishedFd, int frameInterval) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 then the descriptor, or only 0 for null, which is the layout
                    // onTransact expects. With flags 0 writeToParcel leaves the local descriptor
                    // open, so the caller still owns and must close it.
                    if(sharedMemFd != null) {
                        data.writeInt(1);
                        sharedMemFd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if(sharedMemFinishedFd != null) {
                        data.writeInt(1);
                        sharedMemFinishedFd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Written after both descriptors because onTransact reads the interval last.
                    data.writeInt(frameInterval);
                    boolean handled = this.mRemote.transact(TRANSACTION_ThreadsTimelineSharedMemCreated, data, reply, 0);
                    if(handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().ThreadsTimelineSharedMemCreated(sharedMemFd, sharedMemFinishedFd, frameInterval);
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void ThreadsTimelineDataReady(int sharedMemDataOffset, int sharedMemDataSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset goes before size; reversing these would swap the two values on the
                    // receiving side.
                    data.writeInt(sharedMemDataOffset);
                    data.writeInt(sharedMemDataSize);
                    boolean handled = this.mRemote.transact(TRANSACTION_ThreadsTimelineDataReady, data, reply, 0);
                    if(handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().ThreadsTimelineDataReady(sharedMemDataOffset, sharedMemDataSize);
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void ThreadsTimelineSharedMemDestroyed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean handled = this.mRemote.transact(TRANSACTION_ThreadsTimelineSharedMemDestroyed, data, reply, 0);
                    if(handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    // Reached only when the remote left the code unhandled and a default is set;
                    // the reply is then not read, and both parcels are still recycled.
                    Stub.getDefaultImpl().ThreadsTimelineSharedMemDestroyed();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation in which every callback does nothing and asBinder returns null.
     */
    class Default implements IGameStateServiceReceiver {
        public void OnGameReady() throws RemoteException {
        }

        public void OnGameState(String state) throws RemoteException {
        }

        public void ThreadsTimelineSharedMemCreated(ParcelFileDescriptor sharedMemFd, ParcelFileDescriptor sharedMemFinishedFd, int frameInterval) throws RemoteException {
        }

        public void ThreadsTimelineDataReady(int sharedMemDataOffset, int sharedMemDataSize) throws RemoteException {
        }

        public void ThreadsTimelineSharedMemDestroyed() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
