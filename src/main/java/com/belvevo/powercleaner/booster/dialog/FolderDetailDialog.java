package com.belvevo.powercleaner.booster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shows the details of one scanned folder item: its name, type, storage location, modified time,
 * size and path. The dialog is three quarters of the screen wide, and its OK button dismisses it.
 * The item's package-name field is used as the file path, both for the location test and for the
 * path shown.
 */
public class FolderDetailDialog extends Dialog {
    private Activity activity;
    private Context context;
    private AppScanItem folderInfo;

    public FolderDetailDialog(Activity activity, AppScanItem appScanItem) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        folderInfo = appScanItem;
    }

    public void bindFolderDetails() {
        String fileName = folderInfo.getAppName();
        String fileType = folderInfo.getFileType();
        String fileLocation = "";

        // contains, not startsWith, decides the label. A path such as
        // "/storage/emulated/0/Download" that includes the external storage root is labeled
        // internal storage, and every other path is labeled SD card.
        if (folderInfo.getPackageName().contains(Environment.getExternalStorageDirectory().getAbsolutePath()))
            fileLocation = activity.getResources().getString(R.string.internal_storage);
        else
            fileLocation = activity.getResources().getString(R.string.sd_card);

        // Init simpleDateFormat
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd:MM:yyyy HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // Date takes milliseconds since the epoch, so getLastModify is read as a millisecond
        // timestamp.
        String fileModifiedTime = simpleDateFormat.format(new Date(folderInfo.getLastModify()));

        String fileSize = FileUtils.formatSize(folderInfo.getCleanSize());

        String filePath = folderInfo.getPackageName();

        ((TextView) findViewById(R.id.txt_file_name)).setText(fileName);
        ((TextView) findViewById(R.id.txt_file_type)).setText(fileType);
        ((TextView) findViewById(R.id.txt_file_location)).setText(fileLocation);
        ((TextView) findViewById(R.id.txt_file_modified_time)).setText(fileModifiedTime);
        ((TextView) findViewById(R.id.txt_file_size)).setText(fileSize);
        ((TextView) findViewById(R.id.txt_file_path)).setText(filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_detail_folder);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // Set dialog width
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        // Only the width is changed; the height stays as in the copied attributes.
        layoutParams.width = screenWidth / 4 * 3;

        getWindow().setAttributes(layoutParams);

        // Binding runs after setContentView because findViewById needs the inflated content.
        bindFolderDetails();

        // The only action of this button is to dismiss the dialog.
        Button btnIgnore = (Button) findViewById(R.id.btn_ok);
        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
