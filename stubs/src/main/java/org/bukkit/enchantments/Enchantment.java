// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.enchantments;

public enum Enchantment { WIND_BURST, DENSITY, UNBREAKING }
