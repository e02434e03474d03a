package cat.torrot.torrotmuvi.model;

/**
 * Classe per a al card d'unitats del fragment denominat connect "Conectar"
 */

public class item_units {

    //variable del titul de la card
    private String title;
    //estat del icono
    private int state_icon;

    private int color;

    /**
     * Stores the three values as passed. Nothing is validated, so a null title is kept.
     */
    public item_units(String title, int state_icon, int color) {
        this.title = title;
        this.state_icon = state_icon;
        this.color = color;
    }

    public String getTitle(){
        return title;
    }
    public void setTitle(String title){
        this.title = title;
    }

    public int getState_icon(){
        return state_icon;
    }
    public void setState_icon(int state_icon){
        this.state_icon = state_icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
