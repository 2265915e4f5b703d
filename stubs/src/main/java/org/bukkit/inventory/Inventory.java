// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final ItemStack[] slots = new ItemStack[36];
    public int heldSlot;

    public Inventory(InventoryType type) { this.type = type; }

    public InventoryType getType() { return type; }

    /** Puts each item in the first free slot. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) {
                if (isEmpty(slots[i])) { slots[i] = item; break; }
            }
        }
    }

    public ItemStack getItem(int slot) { return slots[slot]; }

    /** The held item, or an AIR stack; never null. */
    public ItemStack getItemInMainHand() { return isEmpty(slots[heldSlot]) ? new ItemStack(Material.AIR) : slots[heldSlot]; }

    private static boolean isEmpty(ItemStack item) { return item == null || item.getAmount() <= 0; }

    @Override
    public String toString() {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) if (!isEmpty(slots[i])) s.add(i + ": " + slots[i]);
        return s.toString();
    }
}
