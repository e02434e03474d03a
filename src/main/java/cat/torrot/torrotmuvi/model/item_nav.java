package cat.torrot.torrotmuvi.model;

/**
 * Element del menú lateral: icona i títol.
 */

public class item_nav {

    private int icon;
    private String title;

    public item_nav(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
