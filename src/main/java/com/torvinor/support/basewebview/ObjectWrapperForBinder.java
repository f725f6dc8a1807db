package com.torvinor.support.basewebview;

import android.os.Binder;

/**
 * Hands an object of this process to an activity through an intent's binder extra.
 */
public class ObjectWrapperForBinder extends Binder {
    private final Object data;

    public ObjectWrapperForBinder(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
