// Stand-in for AndFix's PatchManager (com.alipay.euler.andfix.patch), a hot-patching library that
// isn't served: written for this app, with just the members it calls. It patches nothing; addPatch
// only checks that the patch file can be read, as the app expects an IOException otherwise.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class PatchManager {

    public PatchManager(Context context) {
    }

    /** Patches are tied to an app version; with no patching there is nothing to keep. */
    public void init(String appVersion) {
    }

    public void loadPatch() {
    }

    public void addPatch(String path) throws IOException {
        File patch = new File(path);
        if (!patch.isFile() || !patch.canRead()) {
            throw new IOException("no readable patch at " + path);
        }
    }
}
