package com.ralvatix.ice.details;

/**
 * One value of a media filter category and whether it is ticked.
 */
public class MediaFilterPojo {

    private String name;
    private boolean checked_status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked_status() {
        return checked_status;
    }

    public void setChecked_status(boolean checked_status) {
        this.checked_status = checked_status;
    }
}
