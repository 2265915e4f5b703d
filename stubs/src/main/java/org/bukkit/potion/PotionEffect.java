// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.potion;

/** An effect of a type, for a duration in ticks. */
public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {}
