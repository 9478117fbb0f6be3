/*
 * Parses event descriptions into an anniversary flag, a sticker name and the text left once both
 * markers are stripped, and turns a sticker name into a drawable id by looking up a field of
 * R.drawable by name; callers share one lazily made instance.
 */
package com.almero.app.ddaywidget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the markers the calendar writes into an event's description: "(anniv)" tags an
 * anniversary and "(sticker:NAME)" names its sticker, e.g. "(sticker:food_02)".
 */
public class StickerInfo {

    private static final String ANNIVERSARY_MARKER = "(anniv)";
    private static final Pattern STICKER_MARKER = Pattern.compile("\\(sticker:([^)]*)\\)");

    private static StickerInfo sInstance = null;

    public static synchronized StickerInfo getInstance() {
        if (sInstance == null) {
            sInstance = new StickerInfo();
        }
        return sInstance;
    }

    /**
     * Fills info from a description. A null description leaves info as it is.
     */
    public void getDescriptionInfo(String description, DescriptionInfo info) {
        if (description == null) {
            return;
        }
        // The flag is always overwritten, but the sticker is set only when a marker is found, so a
        // reused info keeps any earlier sticker.
        info.setAnniversary(description.contains(ANNIVERSARY_MARKER));

        Matcher matcher = STICKER_MARKER.matcher(description);
        if (matcher.find()) {
            info.setSticker(matcher.group(1));
        }
        info.setDescription(matcher.replaceAll("").replace(ANNIVERSARY_MARKER, "").trim());
    }

    /**
     * "food_02" gives R.drawable.icon_sticker_food_02, or icon_sticker_food_small_02 when small.
     * A name without a drawable gives 0.
     */
    public int getResID(String name, boolean small) {
        if (name == null) {
            return 0;
        }
        try {
            if (small) {
                int numberStart = name.lastIndexOf('_');
                // With food_02, numberStart is 4, giving "food_" + "small" + "_02"; a name without
                // '_' makes substring(-1) throw, and the catch returns 0.
                name = name.substring(0, numberStart + 1) + "small" + name.substring(numberStart);
            }
            return R.drawable.class.getField("icon_sticker_" + name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
