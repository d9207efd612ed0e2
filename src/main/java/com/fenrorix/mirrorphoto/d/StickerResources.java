/*
 * Holds the sticker drawable ids as a table of six groups of ten ids each, one group per category.
 */
package com.fenrorix.mirrorphoto.d;

import com.fenrorix.mirrorphoto.R;

/**
 * The sticker pictures, one group per category, in the order of EditActivity's stickerCategories;
 * picture n of a group is also assets/ecoticon/<category>n.png.
 */
public class StickerResources {
    /**
     * groups[c][i] is the picture numbered i + 1 in group c, since indexes start at 0 and the
     * names at 1. Each row is a plain int array of drawable ids, the form StickerAdapter takes. A
     * new category needs its row at the matching position in the category order, and its pictures
     * numbered from 1 in the assets folder as well.
     */
    public static final int[][] groups = {
            {R.drawable.emoticon_smile1, R.drawable.emoticon_smile2, R.drawable.emoticon_smile3, R.drawable.emoticon_smile4, R.drawable.emoticon_smile5,
                    R.drawable.emoticon_smile6, R.drawable.emoticon_smile7, R.drawable.emoticon_smile8, R.drawable.emoticon_smile9, R.drawable.emoticon_smile10},
            {R.drawable.emoticon_new1, R.drawable.emoticon_new2, R.drawable.emoticon_new3, R.drawable.emoticon_new4, R.drawable.emoticon_new5,
                    R.drawable.emoticon_new6, R.drawable.emoticon_new7, R.drawable.emoticon_new8, R.drawable.emoticon_new9, R.drawable.emoticon_new10},
            {R.drawable.animal_sticker1, R.drawable.animal_sticker2, R.drawable.animal_sticker3, R.drawable.animal_sticker4, R.drawable.animal_sticker5,
                    R.drawable.animal_sticker6, R.drawable.animal_sticker7, R.drawable.animal_sticker8, R.drawable.animal_sticker9, R.drawable.animal_sticker10},
            {R.drawable.foods_sticker1, R.drawable.foods_sticker2, R.drawable.foods_sticker3, R.drawable.foods_sticker4, R.drawable.foods_sticker5,
                    R.drawable.foods_sticker6, R.drawable.foods_sticker7, R.drawable.foods_sticker8, R.drawable.foods_sticker9, R.drawable.foods_sticker10},
            {R.drawable.sticker_love1, R.drawable.sticker_love2, R.drawable.sticker_love3, R.drawable.sticker_love4, R.drawable.sticker_love5,
                    R.drawable.sticker_love6, R.drawable.sticker_love7, R.drawable.sticker_love8, R.drawable.sticker_love9, R.drawable.sticker_love10},
            {R.drawable.sticker_tager1, R.drawable.sticker_tager2, R.drawable.sticker_tager3, R.drawable.sticker_tager4, R.drawable.sticker_tager5,
                    R.drawable.sticker_tager6, R.drawable.sticker_tager7, R.drawable.sticker_tager8, R.drawable.sticker_tager9, R.drawable.sticker_tager10}
    };
}
