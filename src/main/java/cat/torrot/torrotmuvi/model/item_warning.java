package cat.torrot.torrotmuvi.model;

/**
 * Fila de la llista d'avisos: codi d'error, missatge i color de fons.
 */

public class item_warning {

    private String error;
    private String message;
    private int color;

    public item_warning(String error, String message, int color) {
        this.error = error;
        this.message = message;
        this.color = color;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public int getColor() {
        return color;
    }
}
