// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent {
    private final Player player;
    private final ItemStack item;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, ItemStack item) {
        this.player = player;
        this.item = item;
    }

    public Player getPlayer() { return player; }

    /** The item in hand (an AIR stack for an empty hand). */
    public ItemStack getItem() { return item; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
