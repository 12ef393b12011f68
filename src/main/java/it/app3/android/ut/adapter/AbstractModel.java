package it.app3.android.ut.adapter;

import java.io.Serializable;

/**
 * Base of the models shown through AbstractDto. Serializable, so models travel in Intents and in
 * AndroidStore.
 */
public abstract class AbstractModel implements Serializable {
}
