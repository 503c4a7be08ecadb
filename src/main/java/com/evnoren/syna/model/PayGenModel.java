/*
 * Mutable state of one payload generator option: its label, whether it is ticked and whether it
 * may be ticked. A new row starts unchecked but enabled.
 */
package com.evnoren.syna.model;

/**
 * One option row of the payload generator.
 */
public class PayGenModel {

    private String name;

    private boolean checked;

    private boolean enabled = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
