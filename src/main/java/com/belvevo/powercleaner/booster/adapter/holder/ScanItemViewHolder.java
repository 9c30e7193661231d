package com.belvevo.powercleaner.booster.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.event.AppScanKindCheckboxEvent;
import com.belvevo.powercleaner.booster.object.CleanKindGroup;
import com.belvevo.powercleaner.booster.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds a category header in the scan results list: a label chosen by the group's clean kind, the
 * category's total size, and a "clean all" checkbox. Tapping the checkbox posts an
 * AppScanKindCheckboxEvent with the opposite of the group's current isCleanAll value on the
 * default EventBus, and leaves the group unchanged.
 */
public class ScanItemViewHolder extends ParentViewHolder {

    private String cacheLabel, residualLabel, advertLabel, obsoleteLabel, advanceMemoryLabel;

    private TextView parentText, sizeText;
    public CheckBox checkBox;

    public ScanItemViewHolder(View itemView) {
        super(itemView);
        // The labels are resolved once per holder, so bind only picks among stored strings.
        cacheLabel = itemView.getResources().getString(R.string.scanning_cache);
        residualLabel = itemView.getResources().getString(R.string.scanning_residual);
        advertLabel = itemView.getResources().getString(R.string.scanning_advert);
        obsoleteLabel = itemView.getResources().getString(R.string.scanning_obsolete);
        advanceMemoryLabel = itemView.getResources().getString(R.string.scanning_advance_memory);
        parentText = itemView.findViewById(R.id.txtListItemAppParent);
        sizeText = itemView.findViewById(R.id.sizeScan);
        checkBox = itemView.findViewById(R.id.checkBoxScan);
    }

    public void bind(final CleanKindGroup group) {
        // Each of the five kinds maps to one label; for example, EMPTY_FOLDER_CLEAN shows the
        // scanning_advert string. A kind that matches no case leaves the text as it was before
        // this bind.
        switch (group.getCleanKind()) {
            case CleanKindGroup.CACHE_APP_CLEAN:
                parentText.setText(cacheLabel);
                break;
            case CleanKindGroup.MEMORY_APP_CLEAN:
                parentText.setText(residualLabel);
                break;
            case CleanKindGroup.EMPTY_FOLDER_CLEAN:
                parentText.setText(advertLabel);
                break;
            case CleanKindGroup.APK_APP_CLEAN:
                parentText.setText(obsoleteLabel);
                break;
            case CleanKindGroup.MEMORY_ADVANCE_APP_CLEAN:
                parentText.setText(advanceMemoryLabel);
                break;
        }

        sizeText.setText(FileUtils.formatSize(group.getCleanKindSize()));
        // The checkbox shows only whether the whole category is selected. It carries no separate
        // partial state.
        checkBox.setChecked(group.isCleanAll());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is keyed by clean kind rather than position, so a subscriber can find
                // the category wherever it sits in the list.
                if (group.isCleanAll()) {
                    EventBus.getDefault().post(new AppScanKindCheckboxEvent(group.getCleanKind(), false));
                } else {
                    EventBus.getDefault().post(new AppScanKindCheckboxEvent(group.getCleanKind(), true));
                }
            }
        });
    }
}
