/*
 * A selectable item's checked flag, false until set.
 */
package com.dravedex.imageking.bean;

public class CheckBean {
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
