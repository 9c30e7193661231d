/*
 * Helpers for the duplicate-file screen, where each CleanFileGroup holds files that may be copies
 * of one another. collectFilesBySize walks directory trees into a map keyed by file length, and
 * findDuplicateFiles keeps every path whose length is shared. bindFileGroup then labels a group,
 * takes its icon from the first file and runs prepareFileItems to fill in each item's icon, type,
 * size and position. prepareFileItems relies on loadFileIcon setting the item's file type before
 * it checks for APKs. The mark, unmark, clear and select methods keep the group's "checked /
 * total" text and CLEAN_ALL, CLEAN_TEMP or NOT_CLEAN_ALL state in step with the items' clean
 * flags.
 */
package com.belvevo.powercleaner.booster.clean;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanFileGroup;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.belvevo.powercleaner.booster.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class FileScanUtils {

    /**
     * Reads the file twice: first for its bounds only, then to decode at a power-of-two scale.
     * Each stream is closed after its read. Returns null if the file is missing or cannot be read,
     * or decoding runs out of memory.
     */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                boundsStream.close();
            }
            // Calculate inSampleSize
            int inSampleSize = 1;
            // Worked example: for a 4000x3000 image and a 96x96 target, the loop doubles the
            // sample size through 2, 4 and 8 to 16. It stops there because 3000/16/2 = 93 is below
            // 96, so the image is decoded at about 250x187. The loop keeps halving only while both
            // halved sides stay at or above the request, so the result is never smaller than the
            // request in either side.
            final int width = options.outWidth;
            final int height = options.outHeight;
            while ((width / inSampleSize) / 2 >= reqWidth && (height / inSampleSize) / 2 >= reqHeight) {
                inSampleSize *= 2;
            }
            // Decode bitmap with inSampleSize set

            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = inSampleSize;
            FileInputStream stream = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(stream, null, options2);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Picks the icon by the string AppUtils.getSimpleClassName returns for the path, compared
     * without regard to case. As a side effect it writes the matching file-type label into
     * scanItem, which prepareFileItems reads right after this call. A null result, an unrecognised
     * value that is not a directory, and a directory all get the folder icon, with the unknown or
     * folder type label.
     */
    public static Drawable loadFileIcon(Context context, String filePath, AppScanItem scanItem) {

        String fileExt = AppUtils.getSimpleClassName(filePath);

        if (fileExt == null) {
            scanItem.setFileType(context.getString(R.string.file_type_unknown));
            return context.getResources().getDrawable(R.drawable.ic_folder);
        } else if (fileExt.equalsIgnoreCase("apk")) {
            scanItem.setFileType(context.getString(R.string.file_type_apk));
            return FileUtils.getApkIcon(context, filePath);
        } else if (fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("png")
                || fileExt.equalsIgnoreCase("gif") || fileExt.equalsIgnoreCase("jpeg")
                || fileExt.equalsIgnoreCase("tiff")) {
            scanItem.setFileType(context.getString(R.string.file_type_img));
            try {
                // Images are decoded at close to a 48dp square to keep memory low.
                Bitmap bm = decodeSampledBitmap(new File(filePath), (int) AppUtils.dpToPx(48, context),
                        (int) AppUtils.dpToPx(48, context));
                return new BitmapDrawable(context.getResources(), bm);
            } catch (Exception e) {
                return context.getResources().getDrawable(R.drawable.ic_image);
            }
        } else if (fileExt.equalsIgnoreCase("zip")) {
            scanItem.setFileType(context.getString(R.string.file_type_zip));
            return context.getResources().getDrawable(R.drawable.ic_zip);
        } else if (fileExt.equalsIgnoreCase("rar")) {
            scanItem.setFileType(context.getString(R.string.file_type_rar));
            return context.getResources().getDrawable(R.drawable.ic_rar);
        } else if (fileExt.equalsIgnoreCase("pdf")) {
            scanItem.setFileType(context.getString(R.string.file_type_pdf));
            return context.getResources().getDrawable(R.drawable.ic_pdf);
        } else if (fileExt.equalsIgnoreCase("txt")) {
            scanItem.setFileType(context.getString(R.string.file_type_txt));
            return context.getResources().getDrawable(R.drawable.ic_txt);
        } else if (fileExt.equalsIgnoreCase("html")) {
            scanItem.setFileType(context.getString(R.string.file_type_html));
            return context.getResources().getDrawable(R.drawable.ic_html);
        } else if (fileExt.equalsIgnoreCase("xml")) {
            scanItem.setFileType(context.getString(R.string.file_type_xml));
            return context.getResources().getDrawable(R.drawable.ic_xml);
        } else if (fileExt.equalsIgnoreCase("mp3") || fileExt.equalsIgnoreCase("wav")
                || fileExt.equalsIgnoreCase("m4a") || fileExt.equalsIgnoreCase("ogg")) {
            scanItem.setFileType(context.getString(R.string.file_type_mp3));
            return context.getResources().getDrawable(R.drawable.ic_mp3);
        } else if (fileExt.equalsIgnoreCase("doc") || fileExt.equalsIgnoreCase("docx")) {
            scanItem.setFileType(context.getString(R.string.file_type_doc));
            return context.getResources().getDrawable(R.drawable.ic_doc);
        } else if (fileExt.equalsIgnoreCase("ppt") || fileExt.equalsIgnoreCase("pptx")) {
            scanItem.setFileType(context.getString(R.string.file_type_ppt));
            return context.getResources().getDrawable(R.drawable.ic_ppt);
        } else if (fileExt.equalsIgnoreCase("xls") || fileExt.equalsIgnoreCase("xlsx")) {
            scanItem.setFileType(context.getString(R.string.file_type_xls));
            return context.getResources().getDrawable(R.drawable.ic_xls);
        } else if (fileExt.equalsIgnoreCase("mp4") || fileExt.equalsIgnoreCase("3gp")
                || fileExt.equalsIgnoreCase("flv") || fileExt.equalsIgnoreCase("m4v")) {
            scanItem.setFileType(context.getString(R.string.file_type_mp4));
            try {
                // Videos use the platform's MINI_KIND frame thumbnail.
                Bitmap bmVideo = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                return new BitmapDrawable(context.getResources(), bmVideo);
            } catch (Exception e) {
                return context.getResources().getDrawable(R.drawable.ic_video);
            }
        } else {
            if (new File(filePath).isDirectory()) {
                scanItem.setFileType(context.getString(R.string.file_type_folder));
                return context.getResources().getDrawable(R.drawable.ic_folder);
            } else {
                scanItem.setFileType(context.getString(R.string.file_type_unknown));
                return context.getResources().getDrawable(R.drawable.ic_folder);
            }
        }
    }

    /**
     * Needs at least one item in the group, because it reads index 0 without a check. The position
     * label counts from 1, so parentPosition 0 of 5 groups gives "1 / 5". The group position must
     * be set before prepareFileItems runs, since each item copies it as its parent position.
     */
    public static CleanFileGroup bindFileGroup(Context context, CleanFileGroup group, int parentPosition, int groupCount) {

        group.setPositionGroup(parentPosition + 1 + " / " + groupCount);
        group.setPosition(parentPosition);

        ArrayList<AppScanItem> listScanItem = group.getAppScans();
        AppScanItem firstItem = listScanItem.get(0);

        // The item's package-name field holds the file path here. The first file's icon becomes
        // the group's icon, and prepareFileItems loads it again for the item itself.
        Drawable file_icon = loadFileIcon(context, firstItem.getPackageName(), firstItem);// Get child icon

        group.setIcon(file_icon); // only first use this icon

        // prepare item list
        group.setAppScans(prepareFileItems(context, group));

        // The count is taken after prepareFileItems, which has just unchecked the last item. For
        // example, three items that all start checked give "2 / 3".
        int numDelete = 0;
        // Update delete status
        for(AppScanItem fileInfo : group.getAppScans()) {
            if(fileInfo.isClean()) {numDelete++;}
        }
        int numFiles = group.getAppScans().size();
        group.setNumFileDelete(numDelete + " / " + numFiles);

        return group;
    }

    /**
     * Get md5 of file
     *
     * @param file : source file
     * @return md5 string
     */
    public static String computeMd5(File file) {

        FileInputStream fileInputStream = null;
        String checksum = "";

        try {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("Cannot initialize MD5 hash function", e);
            }
            // Get MD5 from file content
            fileInputStream = new FileInputStream(file);
            //Length of source file
            byte[] buffer;
            if (file.length() > 1048576) { // > 1MB
                buffer = new byte[(int) (file.length() / 100)]; // 1% for duplicate content
                fileInputStream.read(buffer);
                // Amount of data in bytes returned by read(byte[] b)
                BigInteger bigInt = new BigInteger(1, digest.digest(buffer));
                checksum = bigInt.toString(16);

            } else if (file.length() > 10240) { // > 10KB
                buffer = new byte[(int) file.length() / 10]; // 10% data
                fileInputStream.read(buffer);
                // Amount of data in bytes returned by read(byte[] b)
                BigInteger bigInt = new BigInteger(1, digest.digest(buffer));
                checksum = bigInt.toString(16);

            } else {
                buffer = new byte[(int) file.length()]; // Full length of file
                fileInputStream.read(buffer);
                // Amount of data in bytes returned by read(byte[] b)
                BigInteger bigInt = new BigInteger(1, digest.digest(buffer));
                checksum = bigInt.toString(16);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, a failed read included.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return checksum;
    }

    /**
     * Fills in each item in place and returns the group's own list. Each item gets its index, the
     * group's position as its parent, an icon and type label from loadFileIcon, and the group's
     * files size rather than its own length. APK items also take their app label as their name.
     * The last item is always unchecked, so one copy in each group is kept unless the user checks
     * it.
     */
    public static ArrayList<AppScanItem> prepareFileItems(Context context, CleanFileGroup group) {

        ArrayList<AppScanItem> listScanItem = group.getAppScans();

        for (int i = 0; i < listScanItem.size(); i++) {
            AppScanItem item = listScanItem.get(i);
            item.setPosition(i);
            item.setParentPosition(group.getPosition());

            Drawable file_icon = loadFileIcon(context, item.getPackageName(), item);// Get child icon
            item.setIcon(file_icon);
            item.setCleanSize(group.getFilesSize());

            //get label
            if (item.getFileType().equals(context.getString(R.string.file_type_apk))) {
                item.setAppName(FileUtils.getAppLabel(context, item.getPackageName()));
            }

            // the latest index of item in group
            if(i == listScanItem.size() - 1 ) {
                item.setClean(false);
            }
        }
        return listScanItem;
    }


    /**
     * Collects files of the first one or two directories and returns those that share a size with another file.
     */
    public static ArrayList<File> findDuplicateFiles(File[] listFiles) {
        ArrayList<File> listResult = new ArrayList<>();

        HashMap<Long, ArrayList<String>> map = new HashMap<Long, ArrayList<String>>();

        String dir1 = listFiles[0].getAbsolutePath();
        collectFilesBySize(dir1, map);

        try {
            String dir2 = listFiles[1].getAbsolutePath();
            collectFilesBySize(dir2, map);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        for (ArrayList<String> paths : map.values()) {
            if (paths.size() > 1) {
                for (String path : paths) {
                    final File f = new File(path);
                    listResult.add(f);
                }
            }
        }
        return listResult;
    }

    /**
     * Same behaviour as the clean screen's version. From Honeycomb on, the bar animates to the
     * target over 1000 ms while the percent text updates at once.
     */
    public static void showProgress(int percent, ProgressBar progressBar, TextView sizePercent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", percent);
            anim.setDuration(1000);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        } else {
            progressBar.setProgress(percent);
        }
        sizePercent.setText(percent + "%");
    }

    /**
     * Hides the delete button's frame when the list scrolls down by more than 10 pixels and shows
     * it on any upward scroll. The button's clickable flag records which state it is in, so each
     * animation runs only on a change. This listener replaces any earlier one on the RecyclerView.
     */
    public static void bindScrollToButton(RecyclerView rvScan, Activity activity) {
        final Button btnDelete = (Button) activity.findViewById(R.id.btnDelete);
        final Animation animationShow = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.btn_clean_show);
        final Animation animationHide = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.btn_clean_hide);
        final RelativeLayout frameCleanScan = (RelativeLayout) activity.findViewById(R.id.frame_btn_delete);

        rvScan.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {

                // scroll down
                if (dy > 10) {
                    if (btnDelete.isClickable()) {
                        frameCleanScan.startAnimation(animationHide);
                    }
                    btnDelete.setClickable(false);
                }
                // scroll up
                if (dy < 0) {
                    if (!btnDelete.isClickable()) {
                        frameCleanScan.startAnimation(animationShow);
                    }
                    btnDelete.setClickable(true);
                }
                super.onScrolled(v, dx, dy);
            }
        });
    }

    /**
     * Walks the tree depth-first and adds each regular file's absolute path to the list for its
     * byte length, creating that list on first use. A directory that cannot be listed or read is
     * skipped silently, along with everything below it. Paths are joined with "/".
     */
    public static void collectFilesBySize(String directory,
                                          HashMap<Long, ArrayList<String>> map) {

        File dir = new File(directory);
        String[] files = dir.list();
        if (files == null
                || !dir.canRead()
                ) {
            return;
        }
        int len = files.length;
        long size = 0L;
        for (int i = 0; i < len; i++) {
            String path = directory + "/" + files[i];
            File f = new File(path);
            if (f.isFile()) {
                size = f.length();
                ArrayList<String> listTemp = map.get(size);
                if (listTemp == null) {
                    listTemp = new ArrayList<String>();
                    map.put(size, listTemp);
                }
                listTemp.add(f.getAbsolutePath());
            } else if (f.isDirectory()) {
                collectFilesBySize(f.getAbsolutePath(), map);
            }
        }
    }

    /**
     * After checking the item, it rewrites the "checked / total" text. The group becomes CLEAN_ALL
     * only when the loop reaches the last index with every item checked. Otherwise the first
     * unchecked item sets CLEAN_TEMP. For example, checking the last of three already-checked
     * items gives "3 / 3" and CLEAN_ALL.
     */
    public static void markFileClean(ArrayList<AppScanItem> listSelectedItems, int position, CleanFileGroup group) {

        listSelectedItems.get(position).setClean(true);
        group.setAppScans(listSelectedItems); // Update
        int numOfDelete = 0;
        for(AppScanItem fileInfo : group.getAppScans()) {
            if(fileInfo.isClean()) {numOfDelete++;}
        }

        int numFiles = group.getAppScans().size();
        group.setNumFileDelete(numOfDelete+" / "+numFiles);

        for (int i = 0; i < listSelectedItems.size(); i++) {
            if (!listSelectedItems.get(i).isClean()) {
                group.setCleanState(CleanFileGroup.CLEAN_TEMP);
                break;
            } else if (i == listSelectedItems.size() - 1) {
                group.setCleanState(CleanFileGroup.CLEAN_ALL);
            }
        }

    }

    /**
     * The total in the reset text comes from the group's list as it stands before the new list is
     * stored.
     */
    public static void clearAllFileClean(ArrayList<AppScanItem> listSelectedItems, CleanFileGroup group) {
        for (AppScanItem item : listSelectedItems) {
            item.setClean(false);
        }

        group.setNumFileDelete("0 / "+group.getAppScans().size()); // reset
        group.setAppScans(listSelectedItems);// add data
        group.setCleanState(CleanFileGroup.NOT_CLEAN_ALL);
    }

    /**
     * Mirrors markFileClean. Any item still checked sets CLEAN_TEMP. Only when the loop reaches
     * the end with none checked does the group become NOT_CLEAN_ALL. For example, unchecking the
     * one checked file of three gives "0 / 3" and NOT_CLEAN_ALL.
     */
    public static void unmarkFileClean(ArrayList<AppScanItem> listSelectedItems, int position, CleanFileGroup group) {

        final AppScanItem item = listSelectedItems.get(position);
        item.setClean(false);
        group.setAppScans(listSelectedItems);
        int numOfDelete = 0;
        for(AppScanItem fileInfo : group.getAppScans()) {
            if(fileInfo.isClean()) {numOfDelete++;}
        }

        int numFiles = group.getAppScans().size();
        group.setNumFileDelete(numOfDelete+" / "+numFiles);

        for (int i = 0; i < listSelectedItems.size(); i++) {
            final AppScanItem fileInfo = listSelectedItems.get(i);
            if (fileInfo.isClean()) {
                group.setCleanState(CleanFileGroup.CLEAN_TEMP);
                break;
            } else if (i == listSelectedItems.size() - 1) {
                group.setCleanState(CleanFileGroup.NOT_CLEAN_ALL);
            }
        }
    }

    /**
     * Both numbers in the count text come from the group's list before listSelectedItems is
     * stored, so the text reads "n / n" for that list's size.
     */
    public static void selectAllFileClean(ArrayList<AppScanItem> listSelectedItems, CleanFileGroup group) {

        for (AppScanItem item : listSelectedItems) {
            item.setClean(true);
        }

        group.setNumFileDelete(group.getAppScans().size()+" / "+group.getAppScans().size());

        group.setAppScans(listSelectedItems);
        group.setCleanState(CleanFileGroup.CLEAN_ALL);
    }


}
