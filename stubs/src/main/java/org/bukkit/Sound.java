// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP }
