// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
