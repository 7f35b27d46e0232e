/*
 * Keeps, per key, a count of how many items were attached and a weak reference to the latest one,
 * and attaching a new item marks the previous holder of that key released. Only the counts go
 * through saveState and restoreState. Entries whose item has been collected stay in refs until
 * their key is attached again.
 */
package com.mivono.weather.util;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReferenceCache implements ItemRegistry {
    private HashMap<String,Integer> counts = new HashMap<>();
    private LinkedHashMap<String,WeakReference<CacheItem>> refs = new LinkedHashMap<>();
    private void release(String key,boolean isRelease){
        CacheItem item = lookup(key);
        if(item!=null){
            item.setReleased(isRelease);
        }
        refs.remove(key);
    }
    private CacheItem lookup(String id){
        CacheItem item = null;
        WeakReference<CacheItem> ref = refs.get(id);
        if(ref!=null){
            item = ref.get();
        }
        return item;
    }
    public void restoreState(Bundle state){
        // If the bundle has no map, the current counts are kept.
        if(state.getSerializable("map")!=null){
            counts = (HashMap<String, Integer>) state.getSerializable("map");
        }
    }
    @Override
    public void attach(CacheItem item){
        // Items that are null or have an empty key are ignored and counted nowhere.
        if(item!=null&&!TextUtils.isEmpty(item.getKey())) {
            int count = 0;
            if(counts.keySet().contains(item.getKey())) {
                count = counts.get(item.getKey());
            }
            counts.put(item.getKey(),count+1);
            // Runs before the put, so the item now under this key, even the same object attached
            // again, gets setReleased(true). The first attach of a key stores count 1, and a third
            // stores 3.
            release(item.getKey(), true);
            refs.put(item.getKey(),new WeakReference<>(item));
        }
    }
    public void saveState(Bundle state){
        state.putSerializable("map",counts);
    }
}
