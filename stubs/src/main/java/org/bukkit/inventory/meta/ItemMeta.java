// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final PersistentDataContainer data = new PersistentDataContainer();

    public void setDisplayName(String name) { this.displayName = name; }

    public void setLore(List<String> lore) { this.lore = lore; }

    public boolean hasCustomModelData() { return customModelData != null; }

    public int getCustomModelData() { return customModelData; }

    public void setCustomModelData(Integer data) { this.customModelData = data; }

    /**
     * The restriction flag is ignored and true always comes back. Paper refuses an out-of-range
     * level unless the flag is set, and returns whether the meta changed.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public String toString() {
        return "name=" + displayName + (lore == null ? "" : " lore=" + lore) + (customModelData == null ? "" : " model-data=" + customModelData)
                + (enchants.isEmpty() ? "" : " enchants=" + enchants) + " tags=" + data;
    }
}
