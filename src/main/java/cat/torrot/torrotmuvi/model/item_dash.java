package cat.torrot.torrotmuvi.model;

/**
 * Contructor de la UI per al desenvolupament del disen de la pàginal del dash
 * "Kilometratge" , "12025km"
 */

public class item_dash {
    //variable del titul de la card
    private String title;
    //estats del recuadre
    private int frame_state;
    //estats del icono
    private int state_icon;

    /**
     * Set only through the constructor or setDash_icon. It is separate from state_icon.
     */
    private int dash_icon;

    private int color;

    /**
     * Keeps one dash card's values exactly as passed. Nothing is checked, so a null title or any
     * int code is stored unchanged.
     */
    public item_dash(String title, int frame_state, int state_icon, int dash_icon, int color) {
        this.title = title;
        this.frame_state = frame_state;
        this.state_icon = state_icon;
        this.dash_icon = dash_icon;
        this.color = color;
    }

    public int getDash_icon() {
        return dash_icon;
    }

    public void setDash_icon(int dash_icon) {
        this.dash_icon = dash_icon;
    }

    public String getTitle(){
        return title;
    }
    public void setTitle(String title){
        this.title = title;
    }


    public int getFrame_state(){
        return frame_state;
    }
    public void setFrame_state(int frame_state){
        this.frame_state = frame_state;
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
