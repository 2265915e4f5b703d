// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static StandInServer server;

    private Bukkit() {}

    public static PluginManager getPluginManager() { return server.pluginManager; }

    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static BanList getBanList(BanList.Type type) { return server.banList; }

    public static boolean removeRecipe(NamespacedKey key) { return server.recipes.remove(key) != null; }

    public static boolean addRecipe(ShapedRecipe recipe) { return server.recipes.putIfAbsent(recipe.getKey(), recipe) == null; }

    /** The known player of that name, online or not; a new offline one when there is none. */
    public static OfflinePlayer getOfflinePlayer(String name) { return server.player(name); }

    public static Player getPlayer(String name) {
        Player p = server.players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public static Collection<Player> getOnlinePlayers() { return server.players.values().stream().filter(Player::isOnline).toList(); }
}
