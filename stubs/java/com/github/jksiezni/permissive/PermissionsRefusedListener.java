package com.github.jksiezni.permissive;

/**
 * Replacement for Permissive's refused listener: called on the UI thread with the permissions the
 * user refused.
 */
public interface PermissionsRefusedListener {
    void onPermissionsRefused(String[] permissions);
}
