package com.belvevo.powercleaner.booster.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.event.AppScanCheckboxEvent;
import com.belvevo.powercleaner.booster.event.AppScanClickEvent;
import com.belvevo.powercleaner.booster.object.AppScanItem;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Binds one file entry inside a group of an expandable file list: name, containing directory,
 * last-modified time and a delete marker that shows when the entry is selected. Taps are not
 * applied to the item. They are posted on the default EventBus as AppScanCheckboxEvent (check
 * area) or AppScanClickEvent (row), carrying the item's own position and its parent group's
 * position.
 */
public class FileItemViewHolder extends ChildViewHolder {

    private View rootView;
    private ImageView iconImage, deleteImage;
    private TextView nameText, pathText, dateText;
    private RelativeLayout checkLayout;
    private Context context;

    public FileItemViewHolder(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;

        iconImage = itemView.findViewById(R.id.img_icon_file);
        deleteImage = itemView.findViewById(R.id.img_delete);
        nameText = itemView.findViewById(R.id.txt_file_name);
        pathText = itemView.findViewById(R.id.txt_file_path);
        dateText = itemView.findViewById(R.id.txt_date_time);
        checkLayout = itemView.findViewById(R.id.layout_check_duplicate);
    }

    public void bind(final AppScanItem item, int position) {
        if (item.getIcon() == null) {
            iconImage.setImageResource(R.drawable.ic_folder);
        } else {
            iconImage.setImageDrawable(item.getIcon());
        }

        nameText.setText(item.getAppName());
        // For these entries, the package-name field holds the file's path. Only the part up to and
        // including the last slash is shown.
        String filePath = item.getPackageName();
        String path = "";
        // Example: "/sdcard/a/b.txt" has its last '/' at index 9, so substring(0, 10) gives
        // "/sdcard/a/". A value with no slash is shown whole.
        int pivot = filePath.lastIndexOf('/');
        if (pivot < 0)
            path = item.getPackageName();
        else
            path = filePath.substring(0, pivot + 1);
        pathText.setText(path);
        // The marker stands in for a checkbox. It is visible with ic_delete when the item is
        // selected, and invisible (space kept) otherwise.
        if (item.isClean()) {
            deleteImage.setVisibility(View.VISIBLE);
            deleteImage.setImageResource(R.drawable.ic_delete);
        } else {
            deleteImage.setVisibility(View.INVISIBLE);
        }

        // The pattern shows the date with colons, e.g. "05:03:2021 14:07". A new formatter is
        // built on every bind, using the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getDefault());
        // getLastModify is passed to Date(long), which reads it as milliseconds since the epoch.
        String dateTime = sdf.format(new Date(item.getLastModify()));
        dateText.setText(dateTime);

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the AppScanCheckboxEvent form that takes (position, new state, parent
                // position), unlike the (state, position, kind) form used for app rows. The value
                // sent is the opposite of isClean.
                if (item.isClean()) {
                    EventBus.getDefault().post(new AppScanCheckboxEvent(item.getPosition(), false, item.getParentPosition()));
                } else {
                    EventBus.getDefault().post(new AppScanCheckboxEvent(item.getPosition(), true, item.getParentPosition()));
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new AppScanClickEvent(item.getPosition(), item.getParentPosition()));
            }
        });
    }
}
