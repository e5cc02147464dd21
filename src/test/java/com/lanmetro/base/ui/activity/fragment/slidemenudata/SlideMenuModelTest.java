package com.lanmetro.base.ui.activity.fragment.slidemenudata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlideMenuModelTest {

    @Test
    public void itemTypeAndGroupSelectionFollowTheirRules() {
        // An unknown item type falls back to a normal item.
        assertEquals(SlideMenuItem.OBU_SM_ITEM_TYPE_NORMAL, new SlideMenuItem(7, 1, 0, 0, "x").mItemType);
        // A group with children may refuse selection; one without children is always selectable.
        assertFalse(new SlideMenuGroupItemInfo(true, 0, null, false).canBeSelected());
        assertTrue(new SlideMenuGroupItemInfo(false, 0, null, false).canBeSelected());
        // A four-split item takes four entries and refuses a fifth.
        SlideMenuFourSplitItem split = new SlideMenuFourSplitItem();
        for (int i = 0; i < SlideMenuFourSplitItem.QBU_FOUR_SPLIT_COUNT; i++) assertTrue(split.add(new SlideMenuItem(i, "i")));
        assertFalse(split.add(new SlideMenuItem(9, "extra")));
    }
}
