/*
 * Contract for storing typed objects under a key and an id, reading them back as lists, testing
 * presence and deleting entries.
 */
package com.obtara.easylive.storage;

import java.util.List;

public interface KeyValueStore {
    <T> boolean put(String key, String id, T data);
    <T> List<T> query(String key, Class<T> clazz);
    boolean contains(String key, String id);
    <T> boolean save(String key, String id, T data);
    <T> List<T> loadAll(String id, Class<T> clazz);
    <T> List<T> getGroup(String id, Class<T> clazz);
    boolean delete(String key, String id);
    boolean remove(String key, String id);
}
