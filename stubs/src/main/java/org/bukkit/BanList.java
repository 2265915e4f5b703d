// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BanList {
    public enum Type { NAME }

    public record Entry(String name, String reason, Date expires, String source) {
        public boolean expired() { return expires != null && expires.before(new Date()); }
    }

    /** Bans by lower-case name, in the order they were made. */
    public final Map<String, Entry> entries = new LinkedHashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        entries.put(target.toLowerCase(), new Entry(target, reason, expires, source));
    }

    public void pardon(String target) { entries.remove(target.toLowerCase()); }
}
