/*
 * Static int view identifiers that the controllers and fragments pass to findViewById for the
 * buttons, labels, arrows, the dots row, the pager and the page contents. The fields are not
 * final, so reassigning one changes every later lookup.
 */
package app.onboarding;

public abstract class ViewIds {

    public static int backButton = 2131296547;
    public static int prevLabel = 2131296549;
    public static int prevArrow = 2131296548;

    public static int nextLabel = 2131296740;
    public static int nextArrow = 2131296739;

    public static int nextButton = 2131296738;

    public static int dotsContainer = 2131296397;
    public static int viewPager = 2131296928;

    public static int titleText = 2131296903;
    public static int messageText = 2131296890;
    public static int iconImage = 2131296533;
    public static int infoButton = 2131296363;

    public static int actionButton = 2131296364;
    public static int actionImage = 2131296920;
}
