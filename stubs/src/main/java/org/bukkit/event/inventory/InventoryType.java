// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING;

    public enum SlotType { CONTAINER, RESULT }
}
