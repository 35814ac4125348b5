/*
 * Builds the fixed catalog of twenty background sets. Each set is four drawable resources plus a
 * hex color string, which BgAdapter passes to Color.parseColor. Most sets pass the same
 * new_year_textN drawable as both the second and third argument. Sets 2 and 18 pass separate left
 * and right drawables instead. The order of entries is the order in which rows and positions
 * appear in the background picker.
 */
package com.lanlevio.tools.newYear.manager;

import com.lanlevio.tools.R;
import com.lanlevio.tools.newYear.model.NewYearScrollBgModel;

import java.util.ArrayList;
import java.util.List;

public class BgSource {

    /**
     * Each call to loadBgs appends all twenty sets again, so calling it twice on one instance
     * would give forty entries with duplicates. The manager creates a new BgSource and calls it
     * only once.
     */
    private List<NewYearScrollBgModel> bgs = new ArrayList<>();

    public List<NewYearScrollBgModel> loadBgs(){
        // The argument order is the same in every entry: the top image, two middle images, the fu
        // image, then the color.
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top1,
                R.drawable.new_year_text1,
                R.drawable.new_year_text1,
                R.drawable.new_year_fu1,
                "#ECD5A2"));
        // The second set passes distinct left and right images rather than one shared image.
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top2,
                R.drawable.new_year_left2,
                R.drawable.new_year_right2,
                R.drawable.new_year_fu2,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top3,
                R.drawable.new_year_text3,
                R.drawable.new_year_text3,
                R.drawable.new_year_fu3,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top4,
                R.drawable.new_year_text4,
                R.drawable.new_year_text4,
                R.drawable.new_year_fu4,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top5,
                R.drawable.new_year_text5,
                R.drawable.new_year_text5,
                R.drawable.new_year_fu5,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top6,
                R.drawable.new_year_text6,
                R.drawable.new_year_text6,
                R.drawable.new_year_fu6,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top7,
                R.drawable.new_year_text7,
                R.drawable.new_year_text7,
                R.drawable.new_year_fu7,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top8,
                R.drawable.new_year_text8,
                R.drawable.new_year_text8,
                R.drawable.new_year_fu8,
                "#ECD5A2"));
        // The color strings must stay in #RRGGBB form for Color.parseColor; this set uses
        // "#250008" rather than "#ECD5A2".
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top9,
                R.drawable.new_year_text9,
                R.drawable.new_year_text9,
                R.drawable.new_year_fu9,
                "#250008"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top10,
                R.drawable.new_year_text10,
                R.drawable.new_year_text10,
                R.drawable.new_year_fu10,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top11,
                R.drawable.new_year_text11,
                R.drawable.new_year_text11,
                R.drawable.new_year_fu11,
                "#250008"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top12,
                R.drawable.new_year_text12,
                R.drawable.new_year_text12,
                R.drawable.new_year_fu12,
                "#250008"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top13,
                R.drawable.new_year_text13,
                R.drawable.new_year_text13,
                R.drawable.new_year_fu13,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top14,
                R.drawable.new_year_text14,
                R.drawable.new_year_text14,
                R.drawable.new_year_fu14,
                "#250008"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top15,
                R.drawable.new_year_text15,
                R.drawable.new_year_text15,
                R.drawable.new_year_fu15,
                "#250008"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top16,
                R.drawable.new_year_text16,
                R.drawable.new_year_text16,
                R.drawable.new_year_fu16,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top17,
                R.drawable.new_year_text17,
                R.drawable.new_year_text17,
                R.drawable.new_year_fu17,
                "#250008"));
        // Like set 2, this set has its own left and right images.
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top18,
                R.drawable.new_year_left18,
                R.drawable.new_year_right18,
                R.drawable.new_year_fu18,
                "#ECD5A2"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top19,
                R.drawable.new_year_text19,
                R.drawable.new_year_text19,
                R.drawable.new_year_fu19,
                "#250008"));
        bgs.add(new NewYearScrollBgModel(R.drawable.new_year_top20,
                R.drawable.new_year_text20,
                R.drawable.new_year_text20,
                R.drawable.new_year_fu20,
                "#250008"));
        // The list itself is returned, not a copy; the manager keeps this same object as its
        // background catalog.
        return bgs;
    }
}
