/*
 * Checks that both AIDL interfaces survive a round trip through their generated Proxy and Stub.
 * Each call is marshalled into a Parcel by the Proxy, handed to the Stub's onTransact, and
 * recorded by the stub implementation into one shared list. The final assertion checks that list's
 * order. The service direction covers registration, the version string and requests; the receiver
 * direction covers the game's notifications, including file descriptors.
 */
package com.landaRen.GameStateService;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameStateBinderTest {
    /** A binder seen from another process: no local interface, so asInterface gives the Proxy. */
    static class Remote extends Binder {
        final Binder target;
        Remote(Binder target) { this.target = target; }
        /**
         * Returning null here makes Stub.asInterface wrap this binder in a Proxy instead of
         * handing back the stub itself. onTransact then forwards each transaction to the real
         * stub.
         */
        @Override public android.os.IInterface queryLocalInterface(String descriptor) { return null; }
        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }


    @Test
    public void serviceCallsCrossTheProxy() throws Exception {
        List<String> seen = new ArrayList<>();
        IGameStateServiceReceiver.Stub receiver = new IGameStateServiceReceiver.Stub() {
            public void OnGameReady() { seen.add("ready"); }
            public void OnGameState(String state) { seen.add("state " + state); }
            public void ThreadsTimelineSharedMemCreated(ParcelFileDescriptor a, ParcelFileDescriptor b, int interval) {
                seen.add("created " + (a != null) + " " + (b != null) + " " + interval);
            }
            public void ThreadsTimelineDataReady(int offset, int size) { seen.add("data " + offset + " " + size); }
            public void ThreadsTimelineSharedMemDestroyed() { seen.add("destroyed"); }
        };
        IGameStateService.Stub service = new IGameStateService.Stub() {
            // In the same process, the receiver read back from the parcel is the very binder that
            // was written, so asBinder() == receiver holds and the entry reads true.
            public boolean RegisterReceiver(IGameStateServiceReceiver r) { seen.add("register " + (r.asBinder() == receiver)); return true; }
            public void UnRegisterReceiver(IGameStateServiceReceiver r) { seen.add("unregister " + (r.asBinder() == receiver)); }
            public String GetApiVersion() { return "1.2"; }
            public void SendRequestToGame(int type, String data) { seen.add("request " + type + " " + data); }
        };

        IGameStateService proxy = IGameStateService.Stub.asInterface(new Remote(service));
        // This confirms that the calls below go through the Proxy and not straight to the stub.
        assertNotSame(service, proxy);
        assertTrue(proxy.RegisterReceiver(receiver));
        assertEquals("1.2", proxy.GetApiVersion());
        proxy.SendRequestToGame(7, "fps");
        proxy.UnRegisterReceiver(receiver);

        IGameStateServiceReceiver game = IGameStateServiceReceiver.Stub.asInterface(new Remote(receiver));
        game.OnGameReady();
        game.OnGameState("{\"scene\":2}");
        File f = File.createTempFile("timeline", ".mem");
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
        // The second descriptor is passed as null and arrives as null, as the recorded false
        // shows; the temp file only supplies a real descriptor to marshal.
        game.ThreadsTimelineSharedMemCreated(fd, null, 16);
        game.ThreadsTimelineDataReady(64, 128);
        game.ThreadsTimelineSharedMemDestroyed();

        assertEquals(List.of("register true", "request 7 fps", "unregister true", "ready", "state {\"scene\":2}",
                "created true false 16", "data 64 128", "destroyed"), seen);
    }
}
