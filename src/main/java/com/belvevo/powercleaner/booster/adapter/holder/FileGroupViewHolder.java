package com.belvevo.powercleaner.booster.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.event.DuplicateCheckAllEvent;
import com.belvevo.powercleaner.booster.object.CleanFileGroup;
import com.belvevo.powercleaner.booster.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds one group header in an expandable file list: its icon, expand arrow, a delete marker that
 * reflects the group's clean state, counts and total size. Tapping the check area posts a
 * DuplicateCheckAllEvent on the default EventBus to select or clear the whole group. The group
 * object itself is not modified here.
 */
public class FileGroupViewHolder extends ParentViewHolder {

    private Context context;
    private ImageView iconImage, deleteAllImage, expandImage;
    private RelativeLayout checkLayout;
    private TextView countText, groupPositionText, sizeText;


    public FileGroupViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        iconImage = itemView.findViewById(R.id.img_icon_file);
        deleteAllImage = itemView.findViewById(R.id.img_delete_all);
        expandImage = itemView.findViewById(R.id.img_collapse_expand);
        countText = itemView.findViewById(R.id.txt_file_count);
        groupPositionText = itemView.findViewById(R.id.txt_position_group);
        sizeText = itemView.findViewById(R.id.size_file_clean);
        checkLayout = itemView.findViewById(R.id.layout_check_duplicate_all);
    }

    public void bind(final CleanFileGroup group, int position) {
        // Groups without their own icon fall back to the folder drawable.
        if (group.getIcon() == null) {
            iconImage.setImageResource(R.drawable.ic_folder);
        } else {
            iconImage.setImageDrawable(group.getIcon());
        }

        // The arrow follows the group's isExpand flag, so it only changes when bind runs again
        // after that flag changes.
        if (group.isExpand()) {
            expandImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up));
        } else {
            expandImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dow));
        }

        // Three cases: CLEAN_ALL shows ic_delete, CLEAN_TEMP shows ic_delete1, and any other state
        // hides the marker. INVISIBLE keeps the marker's space in the layout so the row does not
        // shift.
        if (group.getCleanState() == CleanFileGroup.CLEAN_ALL) {
            deleteAllImage.setVisibility(View.VISIBLE);
            deleteAllImage.setImageResource(R.drawable.ic_delete);
        } else if (group.getCleanState() == CleanFileGroup.CLEAN_TEMP) {
            deleteAllImage.setVisibility(View.VISIBLE);
            deleteAllImage.setImageResource(R.drawable.ic_delete1);
        } else {
            deleteAllImage.setVisibility(View.INVISIBLE);
        }

        countText.setText(group.getNumFileDelete());
        groupPositionText.setText(group.getPositionGroup());
        sizeText.setText(FileUtils.formatSize(group.getFilesSize()));

        // The request uses group.getPosition(), not the position argument of bind, to identify the
        // group.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only NOT_CLEAN_ALL asks for the whole group to be checked. CLEAN_ALL and
                // CLEAN_TEMP both post false, so a partly selected group is cleared on tap.
                if (group.getCleanState() == CleanFileGroup.NOT_CLEAN_ALL) {
                    EventBus.getDefault().post(new DuplicateCheckAllEvent(true, group.getPosition()));
                } else {
                    EventBus.getDefault().post(new DuplicateCheckAllEvent(false, group.getPosition()));
                }
            }
        });
    }
}
