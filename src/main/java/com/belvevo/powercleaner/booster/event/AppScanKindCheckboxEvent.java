package com.belvevo.powercleaner.booster.event;

/**
 * A clean-kind group's checkbox was tapped (ScanItemViewHolder): check or uncheck the whole kind.
 */
public class AppScanKindCheckboxEvent {

    private int type;
    private boolean checked;

    /**
     * The kind comes first and the state second, the reverse of AppScanCheckboxEvent's order.
     */
    public AppScanKindCheckboxEvent(int type, boolean checked) {
        this.type = type;
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }
}
