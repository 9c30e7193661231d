package com.belvevo.powercleaner.booster.event;

/**
 * A duplicate group's check-all area was tapped (FileGroupViewHolder): check or uncheck all files
 * of the group at this position.
 */
public class DuplicateCheckAllEvent {

    private boolean checked;
    private int groupPosition;

    /**
     * The state comes first. The group is named only by its position in the list at the time of
     * the tap.
     */
    public DuplicateCheckAllEvent(boolean checked, int groupPosition) {
        this.checked = checked;
        this.groupPosition = groupPosition;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getGroupPosition() {
        return groupPosition;
    }
}
