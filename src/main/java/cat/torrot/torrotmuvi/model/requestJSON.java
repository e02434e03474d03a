/*
 * Carries two int values, Not and Error, which the constructor sets together and the accessors
 * then read or replace one at a time.
 */
package cat.torrot.torrotmuvi.model;

/**
 * Model utilitzat al response del requestJSON
 */

public class requestJSON {

    private int Not;

    private int Error;
    public requestJSON(int Not, int error){
        this.Not = Not;
        this.Error = error;
    }

    public int getNot() {
        return Not;
    }

    public void setNot(int not) {
        Not = not;
    }

    public int getError() {
        return Error;
    }

    public void setError(int error) {
        Error = error;
    }
}
