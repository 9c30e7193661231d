package com.belvevo.powercleaner.booster.event;

/**
 * A row's checkbox was tapped. On the junk screen (AppItemViewHolder) it carries the row's list
 * position and its scan kind; on the duplicate screen (FileItemViewHolder) the child position and
 * its group position.
 */
public class AppScanCheckboxEvent {

    private boolean checked;
    private int position;
    private int group;

    public AppScanCheckboxEvent(boolean checked, int position, int type) {
        this.checked = checked;
        this.position = position;
        this.group = type;
    }

    /**
     * The constructors differ only in argument order. Both fill the same fields, so getPosition
     * equals getChildPosition and getType equals getGroupPosition.
     */
    public AppScanCheckboxEvent(int childPosition, boolean checked, int groupPosition) {
        this(checked, childPosition, groupPosition);
    }

    public boolean isChecked() {
        return checked;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return group;
    }

    public int getChildPosition() {
        return position;
    }

    public int getGroupPosition() {
        return group;
    }
}
