/*
 * Checks that `MainActivity` passes each lifecycle step and a permission result to
 * `LifecycleManager` observers as `ActivityStatus` values. The observer is registered before the
 * activity is built, so it sees creation onward. In the expected order, window attach follows
 * resume and window detach follows destroy. The request code and permissions are read back through
 * the `ON_REQUEST_PERMISSION_RESULT` constant's getter.
 */
package com.landaren.torvinor;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.framework.ActivityStatus;
import com.landaren.combo.framework.LifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.landaren.combo.framework.ActivityStatus.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TorviNorActivityTest {
    @Test
    public void lifecycleAndPermissionResultsReachTheModules() {
        List<Object> seen = new ArrayList<>();
        // The observer records only the second argument, the status that was passed.
        LifecycleManager.INSTANCE.registerActivityObserver((o, arg) -> seen.add(arg));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A grant result of 0 is `PackageManager.PERMISSION_GRANTED`.
        controller.get().onRequestPermissionsResult(1001, new String[]{"android.permission.CAMERA"}, new int[]{0});
        controller.pause().stop().destroy();
        assertEquals(List.of(ON_CREATE, ON_START, ON_RESUME, ON_ATTACHED_TO_WINDOW, ON_REQUEST_PERMISSION_RESULT, ON_PAUSE, ON_STOP, ON_DESTROY, ON_DETACHED_TO_WINDOW), seen);
        ActivityStatus.RequestPermissionResultData data = ON_REQUEST_PERMISSION_RESULT.getRequestPermissionResultData();
        assertEquals(Integer.valueOf(1001), data.getRequestCode());
        assertEquals(List.of("android.permission.CAMERA"), data.getPermission());
    }
}
