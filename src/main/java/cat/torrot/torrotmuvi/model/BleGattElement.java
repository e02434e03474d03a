package cat.torrot.torrotmuvi.model;

/**
 * Objecte que fa servir bleGattAdaprter per la identificar a travers del botó si es de
 * tipus SINGLE o MULTIPLE
 * Pot ser un object SingleElement o MultipleElement en funció del Bleelement seleccionat
 */
public class BleGattElement<T> {

    private T element;
    /**
     * This is a boxed Boolean, so it can be null, and unboxing a null flag throws.
     */
    private Boolean BleGattType;

    /**
     * Constructor de elements GATT BLE
     * @param element: Puede ser un elemento de tipus SingleElement o MultipleElement
     * @param bleGattType: Tipus de blegattelement [TORROTGATT.bleSingleGatt o
     *                                              TORROTGATT.bleMultipleGatt]
     */
    public BleGattElement(T element, Boolean bleGattType) {
        // Stores both values as given, with no check that the flag matches the element type.
        this.element = element;
        BleGattType = bleGattType;
    }

    public T getElement() {
        return element;
    }

    public void setElement(T element) {
        this.element = element;
    }

    public Boolean getBleGattType() {
        return BleGattType;
    }

    public void setBleGattType(Boolean bleGattType) {
        BleGattType = bleGattType;
    }
}
