package app.ids;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Ids passed to findViewById on the inflated views. An id missing from the layout returns null, and the caller then fails.
 */
public abstract class ViewIds {

    public static int clearButton = R.id.clearButton;
    public static int emptyView = R.id.emptyView;
    public static int logCountActive = R.id.logCountActive;
    public static int logCountDone = R.id.logCountDone;
    public static int logCountNone = R.id.logCountNone;
    public static int logFilter = R.id.logFilter;
    public static int logList = R.id.logList;
    public static int statElapsed = R.id.statElapsed;
    public static int statLimit = R.id.statLimit;
    public static int statMaxScale = R.id.statMaxScale;
    public static int statMinScale = R.id.statMinScale;
    public static int statScale = R.id.statScale;
    public static int tabLayout = R.id.tabLayout;
    public static int updatesCheckBox = R.id.updatesCheckBox;
    public static int updatesList = R.id.updatesList;
    public static int viewPager = R.id.viewPager;
}
