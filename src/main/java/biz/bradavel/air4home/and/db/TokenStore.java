/*
 * Keeps share tokens in their own Room database, named tokens, behind a singleton that init must
 * create before get is used. Each read or write runs its dao call on a new thread while the caller
 * blocks on a latch, so the methods return synchronously. Adds and removes broadcast
 * INTENT_ACTION_TOKEN_CHANGED afterwards when a context is given. Removing by id first loads the
 * token by that id and then deletes it.
 */
package biz.bradavel.air4home.and.db;

import android.content.Context;
import android.content.Intent;

import androidx.room.Room;

import biz.bradavel.air4home.and.model.AirShareToken;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TokenStore {

    /**
     * Broadcast after each add or remove; it carries no extras.
     */
    public static final String INTENT_ACTION_TOKEN_CHANGED = "biz.bradavel.air4home.token_store_data_changed";
    protected static final String TAG = "TokenStore";

    private static TokenStore mInstance;

    protected AppTokenDatabase mAppDatabase;

    private TokenStore(Context ctx) {
        // Built on the application context so the database does not keep an activity alive.
        mAppDatabase = Room.databaseBuilder(ctx.getApplicationContext(), AppTokenDatabase.class, "tokens").build();
    }

    /**
     * Init the store, cannot be gc
     *
     * @param ctx the ctx to use to save the data
     */
    public static void init(Context ctx) {
        // Replaces any earlier instance together with its database handle.
        mInstance = new TokenStore(ctx);
        get();
    }

    public void addOrUpdate(Context context, final AirShareToken shareToken) {
        // A null token is ignored and sends no broadcast.
        if (shareToken == null) {
            return;
        }

        // Room refuses main-thread queries by default, so the insert runs on a worker thread; the
        // finally block releases the caller even if the dao throws.
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                try {
                    mAppDatabase.dao().insert(shareToken);
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        notifyDataChanged(context);
    }

    /**
     * Returns the dao's list, or null if the wait is interrupted before the query finishes.
     */
    public List<AirShareToken> getAll() {

        final CountDownLatch latch = new CountDownLatch(1);
        final DataListContainer<AirShareToken> container = new DataListContainer<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    container.data = mAppDatabase.dao().getAll();
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        return container.data;
    }

    /**
     * Returns the token with that id, or whatever the dao yields when none matches.
     */
    public AirShareToken getById(final int id) {

        final CountDownLatch latch = new CountDownLatch(1);
        final DataContainer<AirShareToken> container = new DataContainer<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    container.data = mAppDatabase.dao().get(id);
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        return container.data;
    }

    /**
     * One serial can have several tokens, so the result is a list.
     */
    public List<AirShareToken> getBySerial(final int serial) {

        final CountDownLatch latch = new CountDownLatch(1);
        final DataListContainer<AirShareToken> container = new DataListContainer<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    container.data = mAppDatabase.dao().getBySerial(serial);
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        return container.data;
    }

    public boolean isEmpty() {
        final CountDownLatch latch = new CountDownLatch(1);
        final DataContainer<Boolean> container = new DataContainer<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    container.data = mAppDatabase.dao().count() == 0;
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that code further up can still see it.
            Thread.currentThread().interrupt();
        }

        // Interrupted before the count came, the answer is unknown and false is returned.
        return Boolean.TRUE.equals(container.data);
    }

    /**
     * With a null context no broadcast is sent, though the database change has already happened.
     */
    protected void notifyDataChanged(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(INTENT_ACTION_TOKEN_CHANGED);
            context.sendBroadcast(intent);
        }
    }

    public void remove(Context context, final AirShareToken shareToken) {
        if (shareToken == null) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                try {
                    mAppDatabase.dao().delete(shareToken);
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
        notifyDataChanged(context);
    }

    /**
     * Makes two blocking round trips, a lookup and then the delete; an unknown id does nothing and
     * sends no broadcast.
     */
    public void remove(Context context, int shareId) {

        AirShareToken st = getById(shareId);
        if (st != null)
            remove(context, st);
    }

    public static TokenStore get() {
        return mInstance;
    }

    /**
     * Holds one result from the worker thread; the latch makes the write visible to the waiting
     * caller, and DataListContainer below is the same holder for lists.
     */
    protected class DataContainer<T> {
        T data;
    }
    protected class DataListContainer<T> {
        List<T> data;
    }

}
