/*
 * One shared map from a file path to its parsed EffectJsonParser. Every method locks the single
 * instance, so threads may share it without locking themselves.
 */
package com.lansosdk.box;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析过的遮罩json, 按文件路径缓存, 多个特效共用.
 */
public final class EffectJsonCache {

    private static final EffectJsonCache instance = new EffectJsonCache();
    /**
     * Entries leave either through remove, which EffectJsonParser.release calls for its own path,
     * or through clear.
     */
    private final Map<String, EffectJsonParser> parsers = new HashMap<>();

    private EffectJsonCache() {
    }

    public static EffectJsonCache getInstance() {
        return instance;
    }

    public synchronized boolean contains(String path) {
        return parsers.containsKey(path);
    }

    public synchronized EffectJsonParser get(String path) {
        return parsers.get(path);
    }

    public synchronized void put(String path, EffectJsonParser parser) {
        parsers.put(path, parser);
    }

    public synchronized void remove(String path) {
        parsers.remove(path);
    }

    public synchronized void clear() {
        parsers.clear();
    }
}
