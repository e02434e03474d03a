/*
 * Holds the title, value text, colour and button-visibility flag for one card; callers build it
 * with either constructor, then read or change each field through its accessors.
 */
package cat.torrot.torrotmuvi.model;

/**
 * Objecto singletext per pintar en la card valores compartidos compartido por el fragement
 * connect y fragemt alerts en la seccion joystick
 */

public class item_singleText {

    //variable del titul de la card
    private String txt_title;
    //valor de la card
    private String txt_value;

    private int color;
    private boolean btnVisible;

    public item_singleText(String txt_title, String txt_value, int color, boolean btnVisible) {
        this.txt_title = txt_title;
        this.txt_value = txt_value;
        this.color = color;
        this.btnVisible = btnVisible;
    }

    /**
     * This constructor never sets btnVisible, so it keeps Java's default of false and isBtnVisible
     * reports the button as hidden.
     */
    public item_singleText(String txt_title, String txt_value, int color) {
        this.txt_title = txt_title;
        this.txt_value = txt_value;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTitle(){
        return txt_title;
    }
    public void setTitle(String txt_title){
        this.txt_title = txt_title;
    }

    public String getValue(){
        return txt_value;
    }
    public void setValue(String txt_value){
        this.txt_value = txt_value;
    }

    /**
     * These accessors read and write the same fields as getTitle/setTitle and getValue/setValue,
     * so a change through either pair shows in the other.
     */
    public String getTxt_title() {
        return txt_title;
    }

    public void setTxt_title(String txt_title) {
        this.txt_title = txt_title;
    }

    public String getTxt_value() {
        return txt_value;
    }

    public void setTxt_value(String txt_value) {
        this.txt_value = txt_value;
    }

    public boolean isBtnVisible() {
        return btnVisible;
    }

    public void setBtnVisible(boolean btnVisible) {
        this.btnVisible = btnVisible;
    }
}
