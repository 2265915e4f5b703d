// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Player whoClicked;
    private final Inventory inventory;
    private final InventoryType.SlotType slotType;
    private final ItemStack currentItem;
    private final ClickType click;
    private final int hotbarButton;
    private boolean cancelled;

    /** A click on a slot; hotbarButton is the hotbar slot of a NUMBER_KEY click, else -1. */
    public InventoryClickEvent(Player whoClicked, Inventory inventory, InventoryType.SlotType slotType, ItemStack currentItem, ClickType click, int hotbarButton) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.slotType = slotType;
        this.currentItem = currentItem;
        this.click = click;
        this.hotbarButton = hotbarButton;
    }

    public Player getWhoClicked() { return whoClicked; }

    /** The open inventory, above the player's own. */
    public Inventory getInventory() { return inventory; }

    public InventoryType.SlotType getSlotType() { return slotType; }

    public ItemStack getCurrentItem() { return currentItem; }

    public ClickType getClick() { return click; }

    public int getHotbarButton() { return hotbarButton; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
