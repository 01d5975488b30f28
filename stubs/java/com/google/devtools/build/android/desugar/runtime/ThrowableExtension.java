// Stand-in for the desugar runtime's ThrowableExtension (a build-tool runtime, not served): only
// the member this app calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
