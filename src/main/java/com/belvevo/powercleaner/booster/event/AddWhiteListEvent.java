package com.belvevo.powercleaner.booster.event;

/**
 * Asks the junk screen to put the cache row's package on the white list. Subscribed to by
 * ScanningJunkFileActivity; nothing posts it.
 */
public class AddWhiteListEvent {

    private String packageName;
    private int position;

    /**
     * The row position is carried with the package, so the screen can find the row the request
     * came from.
     */
    public AddWhiteListEvent(String packageName, int position) {
        this.packageName = packageName;
        this.position = position;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPosition() {
        return position;
    }
}
