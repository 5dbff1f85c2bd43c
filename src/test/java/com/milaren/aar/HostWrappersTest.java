/*
 * Checks the host's generated wrapper classes by reflection. wrapperClassNames turns every .java
 * file under the listed source folders into a class name. The test then loads each class, requires
 * it in the runtime's registered map and reads its static __md_methods string. Each non-empty line
 * of that string is split on colons, and its name and JNI signature must match a declared native
 * method, as declaresNative builds with descriptor. The number of lines must also equal the number
 * of native methods.
 */
package com.milaren.aar;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's wrappers: each class loads and registers with the runtime, and each entry of its
 * __md_methods names one of its native methods with that JNI signature; an interface implementor's
 * handlers are looked up on the interface's invoker.
 */
@RunWith(RobolectricTestRunner.class)
public class HostWrappersTest {

    /**
     * Folders under src/main/java; "mono/com" is a nested path, so its classes get names starting
     * with mono.com.
     */
    private static final String[] PACKAGES = {"jaldador", "jalmera", "lorlanex", "valrelin", "dalnerel", "mono/com"};

    private static List<String> wrapperClassNames() throws IOException {
        // The paths are relative, so the test only finds the sources when it runs from the
        // module's root directory.
        try (Stream<Path> files = Stream.of(PACKAGES).flatMap(p -> walk(Paths.get("src/main/java", p)))) {
            // Turns a path into a class name: src/main/java/x/A.java becomes x.A. Sorting gives
            // failures a stable order.
            return files.filter(f -> f.toString().endsWith(".java"))
                    .map(f -> Paths.get("src/main/java").relativize(f).toString().replace(".java", "").replace('/', '.'))
                    .sorted().collect(Collectors.toList());
        }
    }

    /**
     * Files.walk throws a checked IOException, which cannot leave the flatMap lambda, so it is
     * rethrown unchecked; a missing folder fails the whole test.
     */
    private static Stream<Path> walk(Path root) {
        try {
            return Files.walk(root);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void everyWrapperRegistersItsNativeMethods() throws Exception {
        List<String> names = wrapperClassNames();
        // The fixed total catches a wrapper file that is added or removed without this test being
        // updated.
        assertEquals(33, names.size());
        for (String name : names) {
            Class<?> wrapper = Class.forName(name);
            assertTrue(name + " registered", mono.android.Runtime.registered.containsKey(wrapper));
            String methods = (String) wrapper.getField("__md_methods").get(null);
            long natives = Stream.of(wrapper.getDeclaredMethods()).filter(m -> Modifier.isNative(m.getModifiers())).count();
            int entries = 0;
            // Each line holds colon-separated fields, with the method name first and the JNI
            // signature second. Empty lines, such as one after a trailing newline, are neither
            // checked nor counted.
            for (String entry : methods.split("\n")) {
                if (entry.isEmpty()) {
                    continue;
                }
                String[] parts = entry.split(":");
                assertTrue(name + " declares " + entry, declaresNative(wrapper, parts[0], parts[1]));
                if (name.endsWith("Implementor")) {
                    // For Implementor classes, the fourth field's first comma-separated part must
                    // name a type ending in Invoker.
                    assertTrue(name + ": handler bound through the interface's invoker: " + entry, parts[3].split(",")[0].endsWith("Invoker"));
                }
                entries++;
            }
            assertEquals(name + ": one entry per native method", natives, entries);
        }
    }

    private static boolean declaresNative(Class<?> wrapper, String methodName, String signature) {
        for (Method method : wrapper.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && Modifier.isNative(method.getModifiers())) {
                // Builds the JNI signature from the method's parameter and return types. A native
                // void n_onCreate(android.os.Bundle) gives "(Landroid/os/Bundle;)V". Overloads
                // with the same name are tried in turn, and any one match is enough.
                StringBuilder jni = new StringBuilder("(");
                for (Class<?> parameter : method.getParameterTypes()) {
                    jni.append(descriptor(parameter));
                }
                if (jni.append(')').append(descriptor(method.getReturnType())).toString().equals(signature)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String descriptor(Class<?> type) {
        if (type == void.class) return "V";
        if (type == boolean.class) return "Z";
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        // Any type other than the four above is written as a class type, with the dots of its name
        // turned into slashes.
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
