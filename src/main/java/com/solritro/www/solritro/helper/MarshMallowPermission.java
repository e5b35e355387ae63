/*
 * Checks and asks for Android runtime permissions for one activity, which is both the context of
 * each check and the receiver of each request's answer.
 */
package com.solritro.www.solritro.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests. Every request asks two permissions under request
 * code 0, as the activities' onRequestPermissionsResult expect.
 */
public class MarshMallowPermission {
    private static final int PERMISSION_REQUEST_CODE = 0;
    private Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only for PERMISSION_GRANTED; a denied or never-asked permission gives false.
     */
    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String first, String second) {
        ActivityCompat.requestPermissions(activity, new String[]{first, second}, PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForContact() {
        // Both must be granted; with only one, this is false.
        return granted(Manifest.permission.READ_CONTACTS) && granted(Manifest.permission.WRITE_CONTACTS);
    }

    public void requestPermissionForContact() {
        request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * Looks only at CAMERA, while the matching request also asks for WRITE_EXTERNAL_STORAGE in the
     * same dialog.
     */
    public boolean checkPermissionForCamera() {
        return granted(Manifest.permission.CAMERA);
    }

    public void requestPermissionForCamera() {
        request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Looks only at the write permission, while the matching request asks for read and write
     * together.
     */
    public boolean checkPermissionForExternalStorage() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForExternalStorage() {
        request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
