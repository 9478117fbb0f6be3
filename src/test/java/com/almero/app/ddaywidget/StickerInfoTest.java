/*
 * Checks that StickerInfo pulls the anniversary and sticker markers out of event descriptions, and
 * maps sticker names to drawable ids, giving 0 when nothing matches.
 */
package com.almero.app.ddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StickerInfoTest {

    private final StickerInfo stickerInfo = StickerInfo.getInstance();

    @Test
    public void descriptionMarkersAreReadAndTakenOut() {
        DescriptionInfo info = new DescriptionInfo();
        // Both markers are read, and the description keeps neither them nor the space after them.
        stickerInfo.getDescriptionInfo("(anniv)(sticker:food_02) Our first date", info);
        assertTrue(info.getAnniversary());
        assertEquals("food_02", info.getSticker());
        assertEquals("Our first date", info.getDescription());

        DescriptionInfo plain = new DescriptionInfo();
        stickerInfo.getDescriptionInfo("Dentist", plain);
        assertFalse(plain.getAnniversary());
        assertNull(plain.getSticker());
        assertEquals("Dentist", plain.getDescription());

        // A null description leaves what the earlier call wrote into info as it was.
        stickerInfo.getDescriptionInfo(null, info);
        assertEquals("food_02", info.getSticker());
        assertEquals("Our first date", info.getDescription());
    }

    @Test
    public void stickerNamesGiveTheirDrawables() {
        assertEquals(R.drawable.icon_sticker_food_02, stickerInfo.getResID("food_02", false));
        // The small flag puts "small" between the group and its number, so food_02 maps to
        // icon_sticker_food_small_02.
        assertEquals(R.drawable.icon_sticker_food_small_02, stickerInfo.getResID("food_02", true));
        assertEquals(R.drawable.icon_sticker_to_do_small_05, stickerInfo.getResID("to_do_05", true));
        // food_09, a name with no number and null all give 0.
        assertEquals(0, stickerInfo.getResID("food_09", false));
        assertEquals(0, stickerInfo.getResID("food", true));
        assertEquals(0, stickerInfo.getResID(null, false));
    }
}
