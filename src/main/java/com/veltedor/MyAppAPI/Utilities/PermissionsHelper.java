/*
 * Holds one constant, the external-storage permission request code, 1.
 */
package com.veltedor.MyAppAPI.Utilities;

public class PermissionsHelper {
    public static final int REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE = 1;
}
