// Stand-in for the .NET for Android runtime (a host program, not rebuilt here). The real runtime binds
// each wrapper's native n_* methods to managed handlers; this one only records each registration.
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
    /** Managed type name registered for each Java class, in the order the classes loaded. */
    public static final Map<Class<?>, String> registered = new ConcurrentHashMap<>();

    private Runtime() {
    }

    public static void register(String managedType, Class<?> javaClass, String methods) {
        registered.put(javaClass, managedType);
    }
}
