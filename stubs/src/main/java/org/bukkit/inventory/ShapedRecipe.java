// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = {};
    private final Map<Character, Object> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public NamespacedKey getKey() { return key; }

    /**
     * Nothing is checked here. Paper throws for a shape outside one to three rows of one to three
     * characters, and setIngredient throws for a key not in the shape.
     */
    public ShapedRecipe shape(String... shape) {
        this.shape = shape;
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) { return set(key, ingredient); }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) { return set(key, ingredient); }

    private ShapedRecipe set(char key, Object ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    @Override
    public String toString() { return key + " " + Arrays.toString(shape) + " " + ingredients + " -> " + result; }
}
