package me.shaohui.advancedluban;

import java.io.File;

/**
 * Replacement for AdvancedLuban's compression listener: each call comes on the main thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
