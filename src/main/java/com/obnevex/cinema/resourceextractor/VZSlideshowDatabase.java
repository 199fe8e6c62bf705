/*
 * Holds the paths of the slideshow database files that SlideshowExtractor fills in, plus the name
 * and raw-resource tables it copies from. The fields are package-private, so only code in this
 * package sets them.
 */
package com.obnevex.cinema.resourceextractor;

import com.obnevex.cinema.R;

public class VZSlideshowDatabase
{
    /**
     * Each field holds an absolute file path, except mDatabaseLocation, which holds the folder
     * followed by a slash.
     */
    String mDatabaseLocation, mSlideShowDB, mHappyFactsDB, mHappyPlotRulesDB, mClassicFactsDB, mClassicPlotRulesDB,
            mRomanceFactsDB, mRomancePlotRulesDB, mPartyFactsDB, mPartyPlotRulesDB, mHolidayFactsDB, mHolidayPlotRulesDB;

    /**
     * Position matters because SlideshowExtractor reads entries by index 0 to 10; the basic_*
     * entries at indexes 3 and 4 go into the classic fields.
     */
    final static String[] DATABASE_NAMES =
            {
                    "vizmato_slideshow.db",
                    "happy_facts.db",
                    "happy_plot_rules.db",
                    "basic_facts.db",
                    "basic_plot_rules.db",
                    "romance_facts.db",
                    "romance_plot_rules.db",
                    "party_facts.db",
                    "party_plot_rules.db",
                    "holiday_facts.db",
                    "holiday_plot_rules.db"
            };

    // Raw resources holding the databases, in the same order as DATABASE_NAMES
    final static int[] DATABASE_RESOURCES =
            {
                    R.raw.vizmato_slideshow,
                    R.raw.happy_facts,
                    R.raw.happy_plot_rules,
                    R.raw.basic_facts,
                    R.raw.basic_plot_rules,
                    R.raw.romance_facts,
                    R.raw.romance_plot_rules,
                    R.raw.party_facts,
                    R.raw.party_plot_rules,
                    R.raw.holiday_facts,
                    R.raw.holiday_plot_rules
            };
}
