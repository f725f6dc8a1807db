/*
 * Launch calls: a global auto-test switch set from params, mocking of named functions during auto
 * test, headset permission and a consent banner.
 */
package com.landaren.combo.interf;

import com.landaren.combo.base.IInvokeCallback;

public interface ILaunchModuleInternal extends IComboModuleInterfaceRoot {
    boolean isGlobalAutoTest();

    void setGlobalAutoTest(String params);

    boolean needMockFunction(String invokeFuncName);

    String mockFunctionDueAutoTest(String invokeFuncName, int index, boolean isInvokeReturn);

    boolean headSetBluetoothPermissionOpen(String params);

    void requestHeadSetPermission(IInvokeCallback callback);

    void showConsentBanner(String level, IInvokeCallback callback);
}
