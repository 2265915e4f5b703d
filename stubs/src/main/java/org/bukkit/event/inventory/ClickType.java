// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, NUMBER_KEY }
