// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.inventory;

public interface RecipeChoice {
    /** Matches only items like this one, name and tags included. */
    record ExactChoice(ItemStack item) implements RecipeChoice {}
}
