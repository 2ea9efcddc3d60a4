package com.github.jksiezni.permissive;

/**
 * Replacement for Permissive's granted listener: called on the UI thread with the permissions
 * asked for, once all of them are granted.
 */
public interface PermissionsGrantedListener {
    void onPermissionsGranted(String[] permissions) throws SecurityException;
}
