// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
