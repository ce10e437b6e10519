package com.cyrotec.app.dynamicload.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Forwards proxy calls to the wrapped object; when the call fails and the wrapped object is a map,
 * getters, "is" accessors and setters are served from the map instead.
 */
final class ProxyInvocationHandler implements InvocationHandler {
    /**
     * The handler calls this invoker's target, and that target is the map used by the fallback.
     */
    final MethodInvoker reflector;
    final boolean mapFallback;

    ProxyInvocationHandler(MethodInvoker reflector, boolean mapFallback) {
        this.reflector = reflector;
        this.mapFallback = mapFallback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        final String methodName = method.getName();
        try {
            return MethodInvoker.wrap(reflector.target).call(methodName, args).get();
        } catch (ReflectionException e) {
            if (mapFallback) {
                // mapFallback must only be true when the target is a Map; otherwise this cast
                // throws instead of rethrowing e.
                final Map<String, Object> map = (Map<String, Object>) reflector.target;
                // A null args array means a call with no arguments.
                final int argsLength = args == null ? 0 : args.length;
                if (argsLength == 0 && methodName.startsWith("get")) {
                    // The key comes from the name minus "get", e.g. "getUserId" looks up
                    // toMapKey("UserId").
                    return map.get(MethodInvoker.toMapKey(methodName.substring(3)));
                }
                if (argsLength == 0 && methodName.startsWith("is")) {
                    return map.get(MethodInvoker.toMapKey(methodName.substring(2)));
                }
                if (argsLength == 1 && methodName.startsWith("set")) {
                    map.put(MethodInvoker.toMapKey(methodName.substring(3)), args[0]);
                    // Setters always return null, which suits void methods.
                    return null;
                }
            }
            // rethrow the error
            throw e;
        }
    }
}
