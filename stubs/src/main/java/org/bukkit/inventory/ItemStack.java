// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** The item's own meta, made when first asked for; null for AIR. */
    public ItemMeta getItemMeta() {
        if (meta == null && type != Material.AIR) meta = new ItemMeta();
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) { getItemMeta().addEnchant(enchantment, level, true); }

    @Override
    public String toString() { return amount + "x " + type + (meta == null ? "" : " " + meta); }
}
