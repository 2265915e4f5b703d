// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
// A place stands for the player it was taken from.
package org.bukkit;

public record Location(String near) {}
