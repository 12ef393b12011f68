/*
 * Holds a cloud account's username and password, with an id that the constructor leaves at 0 until
 * setId assigns one.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

/*
 * Questa classe rappresenta un utente cloud
 */
public class CloudUser extends AbstractModel {

    // Id che rappresenta l'utente cloud
    protected int mId;

    // Username dell'utente
    protected String mUsername;

    // Password dell'utente
    protected String mPassword;

    /*
     * Costruttore privato
     */
    private CloudUser(){
        // Private, so code outside this class must supply a username and password.
        super();
    }

    // Costruttore
    public CloudUser(String mUsername, String mPassword) {
        // The id is not a parameter and keeps its default of 0.
        this.mUsername = mUsername;
        this.mPassword = mPassword;
    }

    /*
     * getId
     */
    public int getId() {
        return mId;
    }

    /*
     * getPassword
     */
    public String getPassword() {
        return mPassword;
    }

    /*
     * getUsername
     */
    public String getUsername() {
        return mUsername;
    }

    /*
     * setId
     */
    public void setId(int id) {
        this.mId = id;
    }

    /*
     * setPassword
     */
    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    /*
     * setUsername
     */
    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    /*
     * toString
     */
    @Override
    public String toString() {
        // Both the username and the password appear in the returned text.
        return "CloudUser{" +
                "mUsername='" + mUsername + '\'' +
                ", mPassword='" + mPassword + '\'' +
                '}';
    }
}
