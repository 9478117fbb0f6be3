/*
 * Mutable holder for the parts parsed from an event description: a sticker id, an anniversary flag
 * and the description text. Each is null or false until set.
 */
package com.almero.app.ddaywidget;

public class DescriptionInfo {

    /**
     * The update service sets a sticker image only when this is non-null.
     */
    private String sticker = null;
    private boolean isAnniversary = false;
    private String description = null;

    public void setSticker( String strInput ) {
        sticker = strInput;
    }

    public String getSticker() {
        return sticker;
    }

    public void setAnniversary( boolean Input ) {
        isAnniversary = Input;
    }

    public boolean getAnniversary() {
        return isAnniversary;
    }

    public void setDescription( String Input ) {
        description = Input;
    }

    public String getDescription() {
        return description;
    }

}
