/*
 * Wraps a SharedPreferences editor so every put, remove, clear, commit and apply runs while
 * holding a lock object taken from the application instance. Editors wrapped with the same lock
 * object have their edits serialized with each other. Each mutator returns the wrapper rather than
 * the delegate, so chained calls keep going through the lock.
 */
package com.obtara.easylive.utils;

import android.annotation.TargetApi;
import android.content.SharedPreferences.Editor;

import com.obtara.easylive.global.LiveApplication;

import java.util.Set;

public class SynchronizedEditor implements Editor {

    private Editor delegate;
    /**
     * Fetched once in the constructor through LiveApplication.getInstance(), so the application
     * instance must exist before an editor is wrapped.
     */
    private final Object lock;

    public SynchronizedEditor(Editor delegate) {
        super();
        this.delegate = delegate;
        lock = LiveApplication.getInstance().getLock();
    }

    @Override
    public Editor putString(String key, String value) {
        synchronized (lock) {
            delegate.putString(key, value);
            return this;
        }
    }

    @TargetApi(11)
    @Override
    public Editor putStringSet(String key, Set<String> values) {
        synchronized (lock) {
            delegate.putStringSet(key, values);
            return this;
        }
    }

    @Override
    public Editor putInt(String key, int value) {
        synchronized (lock) {
            delegate.putInt(key, value);
            return this;
        }
    }

    @Override
    public Editor putLong(String key, long value) {
        synchronized (lock) {
            delegate.putLong(key, value);
            return this;
        }
    }

    @Override
    public Editor putFloat(String key, float value) {
        synchronized (lock) {
            delegate.putFloat(key, value);
            return this;
        }
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        synchronized (lock) {
            delegate.putBoolean(key, value);
            return this;
        }
    }

    @Override
    public Editor remove(String key) {
        synchronized (lock) {
            delegate.remove(key);
            return this;
        }
    }

    @Override
    public Editor clear() {
        synchronized (lock) {
            delegate.clear();
            return this;
        }
    }

    /**
     * commit writes to disk while the lock is held, so other locked edits wait for it. apply only
     * queues its write.
     */
    @Override
    public boolean commit() {
        synchronized (lock) {
            return delegate.commit();
        }
    }

    @TargetApi(9)
    @Override
    public void apply() {
        synchronized (lock) {
            delegate.apply();
        }
    }

}
