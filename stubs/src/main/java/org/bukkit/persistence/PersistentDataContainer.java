// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    /** True when the key holds a value of that type. */
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.complexType.isInstance(values.get(key)); }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        return has(key, type) ? type.complexType.cast(values.get(key)) : defaultValue;
    }

    @Override
    public String toString() { return values.toString(); }
}
