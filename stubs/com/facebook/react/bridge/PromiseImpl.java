// Stand-in for React Native's host: passes the outcome to a callback; null ignores it.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private final Callback resolve, reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    /**
     * Settling twice calls back twice here, whereas React Native's PromiseImpl drops both
     * callbacks after the first resolve or reject.
     */
    @Override public void resolve(Object value) { if (resolve != null) resolve.invoke(value); }
    @Override public void reject(String message) { if (reject != null) reject.invoke(message); }
}
