package cat.torrot.torrotmuvi.model;

/**
 * Fila de la llista de dispositius trobats: nom, adreça i color de fons.
 */

public class item_sdevice {

    private String name;
    private String address;
    private int color;

    public item_sdevice(String name, String address, int color) {
        this.name = name;
        this.address = address;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getColor() {
        return color;
    }
}
