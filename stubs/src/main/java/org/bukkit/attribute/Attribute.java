// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.attribute;

public enum Attribute { GENERIC_MAX_HEALTH }
