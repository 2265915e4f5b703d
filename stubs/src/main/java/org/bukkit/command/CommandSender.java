// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
