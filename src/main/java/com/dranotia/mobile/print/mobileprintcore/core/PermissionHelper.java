/*
 * Chooses which runtime permissions to check and request by API level, tags each request with a
 * fixed request code, and turns a result back into a code check plus an all-granted flag. Storage
 * reads map to READ_MEDIA_IMAGES on API 33 and above, to READ_EXTERNAL_STORAGE on API 30 to 32,
 * and to read plus write external storage below 30. Callers issue a request through one of the
 * request methods, then pass the result to parseResult and test the matching is...Request method;
 * request codes 0 to 5 link the two sides.
 */
package com.dranotia.mobile.print.mobileprintcore.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {
    /**
     * Each LEGACY array holds the same permissions as its partner; the pairs differ only in which
     * methods use them.
     */
    private static final String[] CAMERA_PERMS = new String[]{ Manifest.permission.CAMERA };
    private static final String[] CAMERA_PERMS_LEGACY = new String[]{ Manifest.permission.CAMERA };

    private static final String[] READ_STORAGE_PERMS = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
    private static final String[] READ_STORAGE_PERMS_LEGACY = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };

    private static final String[] READ_WRITE_STORAGE_PERMS = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final String[] READ_WRITE_STORAGE_PERMS_LEGACY = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private static final String[] READ_STORAGE_PERMS_30 = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
    private static final String[] READ_STORAGE_PERMS_30_LEGACY = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };

    private static final String[] MEDIA_IMAGES_PERMS = new String[]{ Manifest.permission.READ_MEDIA_IMAGES };
    private static final String[] MEDIA_IMAGES_PERMS_LEGACY = new String[]{ Manifest.permission.READ_MEDIA_IMAGES };

    /**
     * A null context or array counts as granted, and so does an empty array; otherwise the first
     * permission not granted returns false.
     */
    private boolean hasPermissions(Context context, String[] permissions){
        if(context == null || permissions == null){
            return true;
        }

        for(String permission: permissions){
            if(androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }

        return true;
    }

    /**
     * Checks the same permission set that requestReadStoragePermission asks for at each API level.
     */
    public boolean hasReadStoragePermission(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return hasPermissions(context, MEDIA_IMAGES_PERMS);

        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            return hasPermissions(context, READ_STORAGE_PERMS_30);
        }else {
            return hasPermissions(context, READ_WRITE_STORAGE_PERMS);
        }

    }

    /**
     * Each branch checks the same permissions as the matching branch of hasReadStoragePermission.
     */
    public boolean hasWriteStoragePermission(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return hasPermissions(context, MEDIA_IMAGES_PERMS_LEGACY);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            return hasPermissions(context, READ_STORAGE_PERMS_30_LEGACY);
        }else{
            return hasPermissions(context, READ_WRITE_STORAGE_PERMS_LEGACY);
        }

     }

    public boolean hasCameraPermission(Context context){
        return hasPermissions(context, CAMERA_PERMS);
    }

    public boolean hasCameraPermissionCompat(Context context){
        return hasPermissions(context, CAMERA_PERMS_LEGACY);
    }

    public boolean hasStorageReadPermission(Context context){
        return hasPermissions(context, READ_STORAGE_PERMS_LEGACY);
    }

    public boolean hasStorageReadPermissionCompat(Context context){
        return hasPermissions(context, READ_STORAGE_PERMS);
    }

    /**
     * The permissions array is ignored; the result depends only on the request code and the grant
     * values.
     */
    public PermissionResult parseResult(int requestCode, String[] permissions, int[] grantResults){
        return new PermissionResult(requestCode, grantResults);
    }

    /**
     * Request code 1 is reported back by isCameraRequest; the compat variant below uses code 0 and
     * isCameraRequestCompat.
     */
    public void requestCameraPermission(Activity context){
        ActivityCompat.requestPermissions(context, CAMERA_PERMS, 1);
    }

    public void requestCameraPermissionCompat(Activity context){
        ActivityCompat.requestPermissions(context, CAMERA_PERMS_LEGACY, 0);
    }

    /**
     * Request code 3 is reported back by isStorageRequest.
     */
    public void requestStoragePermission(Activity context){
         ActivityCompat.requestPermissions(context, READ_STORAGE_PERMS_LEGACY, 3);

    }

    /**
     * Every branch uses request code 4, which PermissionResult reports as isStorageWriteRequest.
     */
    public void requestReadStoragePermission(Activity context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ActivityCompat.requestPermissions(context, MEDIA_IMAGES_PERMS, 4);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            ActivityCompat.requestPermissions(context, READ_STORAGE_PERMS_30, 4);
        }else{
            ActivityCompat.requestPermissions(context, READ_WRITE_STORAGE_PERMS, 4);
        }

    }

    /**
     * Request code 2 is reported back by isReadStorageRequest.
     */
    public void requestReadStoragePermissionCompat(Activity context){
        ActivityCompat.requestPermissions(context, READ_STORAGE_PERMS, 2);
    }
    /**
     * Every branch uses request code 5, which PermissionResult reports as isMediaRequest.
     */
    public void requestWriteStoragePermission(Activity context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ActivityCompat.requestPermissions(context, MEDIA_IMAGES_PERMS_LEGACY, 5);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            ActivityCompat.requestPermissions(context, READ_STORAGE_PERMS_30_LEGACY, 5);
        }else{
            ActivityCompat.requestPermissions(context, READ_WRITE_STORAGE_PERMS_LEGACY, 5);
        }

    }
    /**
     * An inner class, so each instance needs an enclosing PermissionHelper, which parseResult
     * supplies.
     */
    public class PermissionResult{
        private int requestCode;
        private boolean granted = false;

        public PermissionResult(int requestCode, int[] grantResults){
            this.requestCode = requestCode;

            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a zero sum means every entry
            // was granted: {0, 0} gives 0 and is granted, {0, -1} gives -1 and is not.
            int package_permission_sum = 0;
            for (int grantResult : grantResults) {
                package_permission_sum += grantResult;
            }


            // The length check makes an empty result, such as a cancelled request, count as not
            // granted even though its sum is 0.
            if (grantResults.length > 0 && package_permission_sum == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            else{
                granted = false;
            }
        }

        public boolean isCameraRequest(){
            return requestCode == 1;
        }

        public boolean isCameraRequestCompat(){
            return requestCode == 0;
        }

        public boolean isStorageRequest(){
            return requestCode == 3;
        }

        public boolean isStorageWriteRequest(){
            return requestCode == 4;
        }

        public boolean isReadStorageRequest(){
            return requestCode == 2;
        }

        public boolean isMediaRequest(){
            return requestCode == 5;
        }

        public boolean isGranted(){
            return granted;
        }
    }
}
