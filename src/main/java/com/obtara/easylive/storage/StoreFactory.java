/*
 * Lazily opens one shared KeyValueStore, using double-checked locking on a volatile field.
 */
package com.obtara.easylive.storage;

import com.obtara.easylive.data.storage.impl.KeyValueStoreImpl;

import java.io.IOException;

public class StoreFactory {
    private static volatile KeyValueStore instance;

    /**
     * Only the first successful call's dbPath is used; later paths are ignored. If the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static KeyValueStore open(String dbPath) throws IOException{
        if (instance == null) {
            synchronized (StoreFactory.class) {
                if (instance == null) {
                    instance = new KeyValueStoreImpl(dbPath);
                }
            }
        }
        return instance;
    }
}
