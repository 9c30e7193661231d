/*
 * Helpers for file sizes, APK metadata and deleting files on external storage.
 * getExternalStorageDirs finds the storage roots and getStorageRoot matches a file to one of them.
 * getDocumentFile then walks down to that file in the Storage Access Framework tree whose URI is
 * saved in the clean-settings preferences. deleteFile tries a plain delete, then the document
 * tree, then on KitKat the MediaStore through getMediaUri. The three size formatters share the
 * same 1024 steps through KB, MB and GB.
 */
package com.belvevo.powercleaner.booster.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.constants.PrefKeys;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * The unit labels are public and mutable, and the formatters read them on every call, so
     * changing one changes all later output.
     */
    public static String kilobyteUnit = "KB";
    public static String megabyteUnit = "MB";
    public static String gigabyteUnit = "GB";
    public static String kiloUnit = "K";
    public static String megaUnit = "M";
    public static String gigaUnit = "G";

    /**
     * Returns null if the package is not installed.
     */
    public static Drawable getAppIcon(String pkgName, Context context) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            icon = pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }

    /**
     * Maps a file to a DocumentFile under the granted tree URI, creating missing folders along the
     * way, and creating the last part as a file unless isDirectory is set.
     */
    public static android.support.v4.provider.DocumentFile getDocumentFile(
            final File file, final boolean isDirectory, Context context
    ) {
        // Null when the file lies on none of the external roots.
        String baseFolder = getStorageRoot(file, context);
        boolean originalDirectory = false;
        if (baseFolder == null) {
            return null;
        }

        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();
            if (!baseFolder.equals(fullPath)) {
                // Example: the root /storage/ABCD and the file /storage/ABCD/DCIM/a.jpg give
                // DCIM/a.jpg; the +1 skips the separator.
                relativePath = fullPath.substring(baseFolder.length() + 1);
            } else {
                originalDirectory = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception f) {
            // Any other exception treats the file as the root itself.
            originalDirectory = true;
        }
        String uriString = context.getSharedPreferences(PrefKeys.cleanSettingKey, Context.MODE_PRIVATE).getString(PrefKeys.uriKey, null);
        Uri treeUri = null;
        if (uriString != null) treeUri = Uri.parse(uriString);
        if (treeUri == null) {
            return null;
        }

        // start with root of SD card and then parse through document tree.
        android.support.v4.provider.DocumentFile document = android.support.v4.provider.DocumentFile.fromTreeUri(context, treeUri);
        // The root maps straight to the tree document, with no walking.
        if (originalDirectory) {
            return document;
        }

        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            android.support.v4.provider.DocumentFile nextDocument = document.findFile(parts[i]);

            if (nextDocument == null) {
                // Every part but the last is a folder; the last one is a folder only when
                // isDirectory is set.
                if (i < parts.length - 1 || isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    // New files get the MIME type "image" whatever their extension.
                    nextDocument = document.createFile("image", parts[i]);
                }
            }
            document = nextDocument;
        }

        return document;
    }

    /**
     * Formats a byte count with a unit, rounded up to two decimals.
     */
    public static String formatSize(long size) {
        String suffix = null;
        float result = (float) size;
        // Example: 1536 bytes give "1.5 KB"; 3,000,000 bytes give 2929.6875 KB, then 2.861 MB, and
        // ceil(286.1)/100 gives "2.87 MB".
        if (result >= 1024) {
            suffix = FileUtils.kilobyteUnit;
            result = (float) (result / 1024.0);
            if (result >= 1024) {
                suffix = FileUtils.megabyteUnit;
                result = (float) (result / 1024.0);
                if (result >= 1024) {
                    suffix = FileUtils.gigabyteUnit;
                    result = (float) (result / 1024.0D);
                }
            }
        }
        if (suffix != null) {
            return (float) Math.ceil(result * 100) / 100 + " " + suffix;
        } else if (suffix == null) {
            return "0 " + FileUtils.kilobyteUnit;
        } else {
            return "";
        }
    }

    /**
     * If the archive cannot be parsed, getPackageArchiveInfo gives null and the
     * NullPointerException path returns the file name of apkPath.
     */
    public static String getAppLabel(Context context, String apkPath) {

        String result;

        try {
            // loadLabel resolves resources through sourceDir, so both source paths are pointed at
            // the archive first.
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
            packageInfo.applicationInfo.sourceDir = apkPath;
            packageInfo.applicationInfo.publicSourceDir = apkPath;

            result = (String) packageInfo.applicationInfo.loadLabel(pm);
        } catch (NullPointerException e) {
            // Example: /sdcard/Download/app.apk gives app.apk; a path with no slash is returned
            // whole.
            int cut = apkPath.lastIndexOf('/');
            if (cut >= 0) {
                result = apkPath.substring(cut + 1);
            } else {
                result = apkPath;
            }
        }

        return result;
    }

    /**
     * Returns true once the file no longer exists; a null file counts as deleted.
     */
    public static final boolean deleteFile(File file, Context context) {
        // First try the normal deletion.
        if (file == null) return true;

        if (file.delete()) return true;

        // Try with Storage Access Framework.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isInExternalStorage(file, context)) {
            try {
                // Exceptions here are caught and logged, so the KitKat step and the final
                // existence check still run.
                return getDocumentFile(file, false, context).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On KitKat, deleting the file's MediaStore row is tried instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Get the content resolver instance for this context, and use it
            // to delete the file.
            ContentResolver resolver = context.getContentResolver();

            try {
                Uri uri = getMediaUri(file.getAbsolutePath(), context);
                resolver.delete(uri, null, null);
                // Success is judged by the file being gone, not by how many rows were deleted.
                return !file.exists();
            } catch (final Exception e) {
                Log.e("AmazeFileUtils", "Error when deleting file " + file.getAbsolutePath(), e);
                return false;
            }
        }
        // Report whether the file is gone.
        return !file.exists();
    }

    /**
     * Returns the list of external storage paths.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExternalStorageDirs(Context context) {
        // From KitKat on, the roots come from the app's external files dirs, with each
        // app-specific suffix cut off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> results = new ArrayList<>();
            for (File file : context.getExternalFilesDirs("external")) {
                // Skips the primary volume's own dir, so only the other volumes are kept.
                if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                    // Example: /storage/ABCD-1234/Android/data/pkg/files/external becomes
                    // /storage/ABCD-1234.
                    int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                    if (index < 0) {
                        Log.w("AmazeFileUtils", "Unexpected external file dir: " + file.getAbsolutePath());
                    } else {
                        String path = file.getAbsolutePath().substring(0, index);
                        try {
                            path = new File(path).getCanonicalPath();
                        } catch (IOException e) {
                            // Keep non-canonical path.
                        }
                        results.add(path);
                    }
                }
            }
            // If no other volume is found, a fixed default path is returned, so the array is never
            // empty on this branch.
            if (results.isEmpty()) {
                results.add("/storage/sdcard1");
            }
            return results.toArray(new String[0]);
        } else {
            // Before KitKat, the SECONDARY_STORAGE variable lists the roots separated by the path
            // separator; if it is unset, a single empty string is returned.
            final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
            final String[] rawSecondaryStorages;
            if (rawSecondaryStoragesStr != null) {
                rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            } else rawSecondaryStorages = new String[]{""};
            return rawSecondaryStorages;
        }
    }

    /**
     * Uses the same archive lookup as getAppLabel; an archive that cannot be parsed gives the
     * bundled generic APK icon.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        Drawable icon;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
            packageInfo.applicationInfo.sourceDir = apkPath;
            packageInfo.applicationInfo.publicSourceDir = apkPath;
            icon = packageInfo.applicationInfo.loadIcon(pm);
        } catch (NullPointerException e) {
            // The archive could not be parsed, use the generic APK icon.
            icon = context.getResources().getDrawable(R.drawable.ic_apk);
        }

        return icon;
    }

    /**
     * Returns the MediaStore Files URI for a path, inserting a row when none exists yet.
     */
    public static Uri getMediaUri(String path, Context context) {

        ContentResolver contentResolver = context.getContentResolver();
        int id;

        // Rows are ordered newest first, so if a path has several rows the most recently added one
        // is used.
        Cursor c = contentResolver.query(MediaStore.Files.getContentUri("external"), new String[]{BaseColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?", new String[]{path}, "date_added desc");

        c.moveToFirst();

        if (!c.isAfterLast()) {
            // file exists in media database, return it's content uri
            id = c.getInt(c.getColumnIndex(BaseColumns._ID));

            Uri uri = MediaStore.Files.getContentUri("external")
                    .buildUpon()
                    .appendPath(Integer.toString(id))
                    .build();

            c.close();

            return uri;
        }

        c.close();

        // file doesn't exists in media database, enter it
        ContentValues values = new ContentValues();
        // A row with only the path is inserted, and its new URI is returned.
        values.put(MediaStore.Files.FileColumns.DATA, path);

        return contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
    }

    /**
     * Returns only the unit that the size formatters pick, but "B" instead of "KB" under 1024
     * bytes.
     */
    public static String getSizeUnit(long size) {
        String unit = null;
        float result = (float) size;
        if (result >= 1024) {
            unit = FileUtils.kilobyteUnit;
            result = (float) (result / 1024.0D);
            if (result >= 1024) {
                unit = FileUtils.megabyteUnit;
                result = (float) (result / 1024.0D);
                if (result >= 1024) {
                    unit = FileUtils.gigabyteUnit;
                    result = (float) (result / 1024.0D);
                }
            }
        }

        if (unit == null) {
            unit = "B";
        }

        return unit;
    }

    /**
     * Determines whether the given file lies on one of the external storage roots.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isInExternalStorage(final File file, Context context) {
        return getStorageRoot(file, context) != null;
    }

    /**
     * Returns formatted size value
     */
    public static String formatSizeValue(long size) {
        // Returns only the number; pair it with getSizeUnit for the unit.
        float result = size;
        String suffix = null;

        if (result >= 1024) {
            suffix = FileUtils.kilobyteUnit;
            result = (float) (result / 1024.0D);
            if (result >= 1024) {
                suffix = FileUtils.megabyteUnit;
                result = (float) (result / 1024.0D);
                if (result >= 1024) {
                    suffix = FileUtils.gigabyteUnit;
                    result = (float) (result / 1024.0D);
                }
            }
        }
        if (suffix == null) {
            // Under 1024 the raw byte count is returned as is.
            return "" + size;
        } else if (suffix.equals("KB") || suffix.equals("MB")) {
            // KB and MB round up to whole numbers, e.g. 1536 bytes give 1.5 KB and so "2".
            float result1 = (float) Math.ceil(result);
            return "" + (int) result1;
        } else {
            // GB keeps two decimals, rounded up, e.g. 1.234 GB gives "1.24".
            return "" + (suffix.equals("GB") ? (float) Math.ceil(result * 100) / 100 : result);
        }
    }

    /**
     * Returns path of root of external storage containing provided file
     *
     * @param file the external file
     * @return root of external storage
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getStorageRoot(final File file, Context context) {
        // The first root that the file's canonical path starts with wins, so the order from
        // getExternalStorageDirs matters.
        final String[] extStoragePaths = getExternalStorageDirs(context);
        try {
            for (int i = 0; i < extStoragePaths.length; i++) {
                if (file.getCanonicalPath().startsWith(extStoragePaths[i]))
                    return extStoragePaths[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }
}
