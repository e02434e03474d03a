package cat.torrot.torrotmuvi.model;

/**
 * Objecto doubletext per pintar en la card valores compartidos compartido por el fragement
 * connect y fragemt alerts en la seccion joystick
 */

public class item_doubleText {

    //variable del titul de la card
    private String txt_title;
    //primer valor de la card
    private String txt_firstValue;

    /**
     * Second value shown on the card, next to txt_firstValue.
     */
    private String txt_secondValue;

    private int color;

    /**
     * Stores all four values unchanged. Null strings are accepted and kept.
     */
    public item_doubleText(String txt_title, String txt_firstValue, String txt_secondValue, int color) {
        this.txt_title = txt_title;
        this.txt_firstValue = txt_firstValue;
        this.txt_secondValue = txt_secondValue;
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

    /**
     * Accessors are named by value position, not by the txt_ field names.
     */
    public String getfirstValue(){
        return txt_firstValue;
    }
    public void setfirstValue(String firstValue){
        this.txt_firstValue = firstValue;
    }

    public String getsecondValue(){
        return txt_secondValue;
    }
    public void setsecondValue(String secondValue){
        this.txt_secondValue = secondValue;
    }
}
