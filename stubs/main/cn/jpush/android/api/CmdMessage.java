/*
 * Stand-in for the push vendor's command result (part of the push service's Android client, not
 * rebuilt). The stand-in service has no phone-maker channels, so it sends none.
 */
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd;
    public Bundle extra;
}
