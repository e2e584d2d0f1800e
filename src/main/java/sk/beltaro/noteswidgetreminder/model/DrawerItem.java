package sk.beltaro.noteswidgetreminder.model;

/**
 * One entry of the settings screen's drawer: an action with icon, title and summary, or a separator
 * with only a title. The ID_* constants tell the entries apart.
 */
public class DrawerItem {

    public static final String ID_SEPARATOR = "SEPARATOR";
    public static final String ID_BUY_PRO = "BUY_PRO";
    public static final String ID_FAQ = "FAQ";
    public static final String ID_POLICY = "POLICY";
    public static final String ID_OTHERS = "OTHERS";
    public static final String ID_WRITE_ME = "WRITE_ME";
    public static final String ID_RATE = "RATE";
    public static final String ID_TRANSLATION = "TRANSLATION";

    private final String id;
    private final int icon;
    private final String title;
    private final String summary;

    public DrawerItem(String id, int icon, String title, String summary) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.summary = summary;
    }

    public DrawerItem(String id, String title) {
        this(id, 0, title, "");
    }

    public String getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
