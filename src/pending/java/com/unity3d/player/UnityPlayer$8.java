/*
 * Holds a Runnable that a() passes to the owning player's a method.
 */
package com.unity3d.player;

final class UnityPlayer$8 extends UnityPlayer.f
{

    final UnityPlayer player;
    final Runnable runnable;

    UnityPlayer$8(UnityPlayer unityplayer, Runnable runnable)
    {
        // The inner superclass needs an enclosing player, which this qualified constructor call
        // supplies.
        unityplayer.super((byte)0);
        player = unityplayer;
        this.runnable = runnable;
    }

    @Override
    public final void a()
    {
        player.a(runnable);
    }
}
