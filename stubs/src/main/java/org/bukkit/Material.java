// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit;

public enum Material {
    AIR, BOOK, NETHER_STAR, MACE, DIAMOND, DIAMOND_BLOCK, IRON_BLOCK, GOLDEN_APPLE, HEAVY_CORE, BEDROCK;

    /** The constant of that name, in any case; null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase().replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
