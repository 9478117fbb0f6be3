/*
 * Plain holder for one selectable anniversary row: its fields are public and filled in directly by
 * whoever builds the list, the getters just read them back, and isChecked, the only field with a
 * setter, starts false.
 */
package com.almero.app.ddaywidget;

/**
 * One calendar event tagged as an anniversary, as listed by DdayEventSelectActivity. month runs
 * from 1 (January) to 12.
 */
public class Anniversary {

    public long id;
    public String title;
    public long startMillis;
    public String description;
    public int month;
    public boolean isChecked = false;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public String getDescription() {
        return description;
    }

    public int getMonth() {
        return month;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
