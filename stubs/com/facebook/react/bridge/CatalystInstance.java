// Stand-in for React Native's host: the record of what JavaScript has been handed.
package com.facebook.react.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalystInstance {
    /** One call; args are plain Java values (HashMap, ArrayList, String, ...). */
    public static class Call {
        public final String module;
        public final String method;
        public final List<Object> args;

        Call(String module, String method, List<Object> args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }

        @Override public String toString() { return module + "." + method + args; }
    }

    /** Oldest first; thread-safe. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();

    /**
     * This only records the call, whereas React Native's CatalystInstance passes it to the
     * JavaScript runtime.
     */
    public void callFunction(String module, String method, WritableArray arguments) {
        calls.add(new Call(module, method, arguments.toArrayList()));
    }

    /** The newest call to this method, or null. */
    public Call lastCall(String method) {
        Call last = null;
        for (Call c : calls) if (c.method.equals(method)) last = c;
        return last;
    }
}
