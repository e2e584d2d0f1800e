/*
 * Static int layout identifiers that the controllers and fragments pass to LayoutInflater.inflate
 * for the dots and the pages.
 */
package app.onboarding;

public abstract class LayoutIds {

    // Nested Layouts
    public static int placeholderLayout = 2131492898;
    public static int dotUnselected = 2131492940;
    public static int dotSelected = 2131492941;

    // Page Layouts
    public static int infoPageLayout = 2131492942;
    public static int actionPageLayout = 2131492943;
}
