package cat.torrot.torrotmuvi.model;

/**
 * Fila de la pantalla de suport: icona, títol i color de fons.
 */

public class item_support {

    private int icon;
    private String title;
    private int color;

    public item_support(int icon, String title, int color) {
        this.icon = icon;
        this.title = title;
        this.color = color;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }
}
