/*
 * Pairs a device name with its address; the public constructor sets both and setters can replace
 * them.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

/*
 * Questa classe rappresenta un device
 */
public class Device extends AbstractModel {

    // Nome del device
    protected String mName;

    // Indirizzo del device
    protected String mAddress;

    /*
     * Costruttore privato
     */
    private Device(){
        // Private, so code outside this class has to pass a name and an address.
        super();
    }

    // Costruttore
    public Device(String mName, String mAddress) {
        this.mName = mName;
        this.mAddress = mAddress;
    }

    /*
     * getAddress
     */
    public String getAddress() {
        return mAddress;
    }

    /*
     * getName
     */
    public String getName() {
        return mName;
    }

    /*
     * setAddress
     */
    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    /*
     * setName
     */
    public void setName(String mName) {
        this.mName = mName;
    }

    /*
     * toString
     */
    @Override
    public String toString() {
        // The name is labelled mTokenName in this text.
        return "Device{" +
                "mTokenName='" + mName + '\'' +
                ", mAddress=" + mAddress +
                '}';
    }
}
