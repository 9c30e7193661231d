/*
 * Binds one app entry in an expandable scan list to its row: icon, name, cleanable size and a
 * checkbox. User actions are not applied to the item. Instead they are posted on the default
 * EventBus as AppScanCheckboxEvent (checkbox) or AppScanClickEvent (row tap), each tagged with the
 * bind position and the item's scan kind.
 */
package com.belvevo.powercleaner.booster.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.event.AppScanCheckboxEvent;
import com.belvevo.powercleaner.booster.event.AppScanClickEvent;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class AppItemViewHolder extends ChildViewHolder {

    private View rootView;

    public ImageView iconImage;
    public TextView nameText, sizeText;
    public CheckBox checkBox;
    public Context context;

    public AppItemViewHolder(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        iconImage = itemView.findViewById(R.id.iconApp);
        nameText = itemView.findViewById(R.id.appName);
        sizeText = itemView.findViewById(R.id.sizeDataClean);
        checkBox = itemView.findViewById(R.id.checkBoxApp);
    }

    /**
     * Both listeners capture the position and item passed here, so their events report the values
     * from the most recent bind.
     */
    public void bind(final AppScanItem item, final int position) {
        // If the item carries no icon, one is looked up from its package name on every bind.
        if (item.getIcon() == null) {
            iconImage.setImageDrawable(FileUtils.getAppIcon(item.getPackageName(), context));
        } else {
            iconImage.setImageDrawable(item.getIcon());
        }
        nameText.setText(item.getAppName());
        // getCleanSize is passed to FileUtils.formatSize to produce the shown size text.
        sizeText.setText(FileUtils.formatSize(item.getCleanSize()));
        checkBox.setChecked(item.isClean());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries the opposite of the item's current isClean value. The item is
                // not changed here, so the stored state updates only if a subscriber to the event
                // changes it.
                if (item.isClean()) {
                    EventBus.getDefault().post(new AppScanCheckboxEvent(false, position, item.getAppScanKind()));
                } else {
                    EventBus.getDefault().post(new AppScanCheckboxEvent(true, position, item.getAppScanKind()));
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new AppScanClickEvent(position, item.getAppScanKind()));
            }
        });
    }
}
