// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItemNaturally(Location location, ItemStack item) { System.out.println("[world] dropped near " + location.near() + ": " + item); }
}
