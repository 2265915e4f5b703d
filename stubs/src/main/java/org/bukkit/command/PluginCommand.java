// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
// The server runs the executor for the command that plugin.yml declares.
package org.bukkit.command;

public class PluginCommand extends Command {
    public final String usage;
    public CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
