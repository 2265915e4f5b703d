// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.event;

public interface Listener {}
