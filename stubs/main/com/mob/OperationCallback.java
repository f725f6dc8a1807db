/*
 * Stand-in for the vendor's share SDK core (not served here): the answer to one operation.
 */
package com.mob;

public abstract class OperationCallback<T> {
    public void onComplete(T result) {
    }

    public void onFailure(Throwable error) {
    }
}
