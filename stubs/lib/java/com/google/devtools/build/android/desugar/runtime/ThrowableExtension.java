// Stand-in for the desugar runtime's ThrowableExtension, which is not served on Maven Central.
// A small stand-in written from the app's callers.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
