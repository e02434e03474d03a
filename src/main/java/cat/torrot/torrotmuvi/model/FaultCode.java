package cat.torrot.torrotmuvi.model;

/**
 * Codi d'error de la moto: identificador, descripció i si està actiu ara.
 */

public class FaultCode {

    private String id;
    private String desc;
    private boolean active;

    public FaultCode(String id, String desc, boolean active) {
        this.id = id;
        this.desc = desc;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
