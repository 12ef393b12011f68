/*
 * Keeps the logged-in user in a process-wide singleton, persisted in AndroidStore under the key
 * user_data_key so it survives restarts. init must run before getInstance, which otherwise returns
 * null.
 */
package biz.bradavel.air4home.and.helper;

import android.content.Context;

import biz.bradavel.air4home.and.model.CloudUser;

import it.app3.android.ut.store.AndroidStore;

public class UserSession {
    protected static UserSession instance;
    protected CloudUser user;
    protected AndroidStore store;

    private UserSession(Context context) {
        store = new AndroidStore(context);
    }

    public static void init(Context context) {
        instance = new UserSession(context);
        getInstance();
    }

    /**
     * Clears both the in-memory user and the stored copy.
     */
    public void clearUser() {
        user = null;
        store.remove("user_data_key", AndroidStore.StoreType.Persistent);
    }

    /**
     * Reloads from the store on every call, so a value saved elsewhere is picked up; if loading
     * throws, the previous in-memory user is kept.
     */
    public CloudUser getUser() {
        loadUser();
        return user;
    }

    protected void loadUser() {
        try {
            user = (CloudUser) store.load("user_data_key", AndroidStore.StoreType.Persistent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUser(CloudUser user) {
        this.user = user;
        store.save("user_data_key", user, AndroidStore.StoreType.Persistent);
    }

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * Also reads the store, through getUser.
     */
    public boolean isLoggedIn() {
        return getUser() != null;
    }
}
