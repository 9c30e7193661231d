package com.belvevo.powercleaner.booster.event;

/**
 * A row was tapped. On the junk screen (AppItemViewHolder) it carries the row's list position and
 * its scan kind; on the duplicate screen (FileItemViewHolder) the child position and its group
 * position.
 */
public class AppScanClickEvent {

    private int position;
    private int group;

    public AppScanClickEvent(int position, int group) {
        this.position = position;
        this.group = group;
    }

    public int getPosition() {
        return position;
    }

    /**
     * getType and getGroupPosition read the same field. Which name fits depends on the screen that
     * posted the event.
     */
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
