// Stand-in for the GestureLockView library (com.wangnan.library), which isn't served: written for
// this app, with just the members it calls. What a GestureLockView reports while a pattern is drawn.
package com.wangnan.library.listener;

public interface GestureLockListener {
    /** A finger touched a first cell. */
    void onStarted();

    /** A cell was added; the pattern so far as cell indexes. */
    void onProgress(String progress);

    /** The finger was lifted; the whole pattern as cell indexes ("" when no cell was touched). */
    void onComplete(String result);
}
