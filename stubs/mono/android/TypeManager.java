// Stand-in for the .NET for Android runtime (a host program, not rebuilt here). The real runtime
// creates the managed peer of a Java wrapper here; without it there is no peer to create.
package mono.android;

public final class TypeManager {
    private TypeManager() {
    }

    public static void Activate(String managedType, String signature, Object instance, Object[] arguments) {
    }
}
