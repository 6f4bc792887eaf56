package com.obtara.easylive.utils;

import android.annotation.TargetApi;
import android.content.SharedPreferences.Editor;

import com.obtara.easylive.global.LiveApplication;

import java.util.Set;

public class SynchronizedEditor implements Editor {

    private Editor delegate;
    private final Object lock;

    public SynchronizedEditor(Editor delegate) {
        super();
        this.delegate = delegate;
        lock = LiveApplication.getInstance().getLock();
    }

    @Override
    public Editor putString(String key, String value) {
        synchronized (lock) {
            return delegate.putString(key, value);
        }
    }

    @TargetApi(11)
    @Override
    public Editor putStringSet(String key, Set<String> values) {
        synchronized (lock) {
            return delegate.putStringSet(key, values);
        }
    }

    @Override
    public Editor putInt(String key, int value) {
        synchronized (lock) {
            return delegate.putInt(key, value);
        }
    }

    @Override
    public Editor putLong(String key, long value) {
        synchronized (lock) {
            return delegate.putLong(key, value);
        }
    }

    @Override
    public Editor putFloat(String key, float value) {
        synchronized (lock) {
            return delegate.putFloat(key, value);
        }
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        synchronized (lock) {
            return delegate.putBoolean(key, value);
        }
    }

    @Override
    public Editor remove(String key) {
        synchronized (lock) {
            return delegate.remove(key);
        }
    }

    @Override
    public Editor clear() {
        synchronized (lock) {
            return delegate.clear();
        }
    }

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
