// Stand-in server (no Paper server is served here): it loads the plug-in that plugin.yml on the
// classpath names, as a server does, then reads console lines; see the README for its verbs.
package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    /** Every player seen, online or not, by lower-case name. */
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    final BanList banList = new BanList();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final File folder;
    private boolean enabled;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { System.out.println(message); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    /** A server whose folder holds plugins/<plugin name>/. */
    public StandInServer(File folder) { this.folder = folder; }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) server.line(line);
    }

    /** Reads plugin.yml, creates the main class it names and enables it. */
    @SuppressWarnings("unchecked")
    public void enable() {
        Bukkit.server = this;
        Map<String, Object> yml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        ((Map<String, Map<String, Object>>) yml.get("commands")).forEach((name, c) -> commands.put(name, new PluginCommand(name, c == null ? "" : String.valueOf(c.getOrDefault("usage", "")))));
        String name = (String) yml.get("name");
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(name, new File(folder, "plugins/" + name), commands);
            plugin.onEnable();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        enabled = true;
        System.out.println("Enabled " + name + " " + yml.get("version"));
    }

    /** Runs console lines, enabling the plug-in first if need be, and returns what they printed. */
    public String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            if (!enabled) enable();
            Bukkit.server = this;
            for (String line : lines) line(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** One console line. */
    public void line(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) return;
        try {
            switch (w[0]) {
                case "join" -> join(w[1]);
                case "op" -> player(w[1]).op = true;
                case "as" -> command(online(w[1]), Arrays.copyOfRange(w, 2, w.length));
                case "tab" -> tab(w);
                case "hold" -> player(w[1]).getInventory().heldSlot = Integer.parseInt(w[2]);
                case "use" -> pluginManager.callEvent(new PlayerInteractEvent(online(w[1]), online(w[1]).getInventory().getItemInMainHand()));
                case "click" -> {
                    Player p = online(w[1]);
                    InventoryType.SlotType slot = w.length > 3 ? InventoryType.SlotType.valueOf(w[3].toUpperCase()) : InventoryType.SlotType.CONTAINER;
                    Inventory open = new Inventory(InventoryType.valueOf(w[2].toUpperCase()));
                    // A fifth word is a hotbar slot whose number key is pressed over the open inventory's empty first slot.
                    InventoryClickEvent e = w.length > 4 ? new InventoryClickEvent(p, open, slot, open.getItem(0), ClickType.NUMBER_KEY, Integer.parseInt(w[4]))
                            : new InventoryClickEvent(p, open, slot, p.getInventory().getItemInMainHand(), ClickType.LEFT, -1);
                    pluginManager.callEvent(e);
                    System.out.println("click " + (e.isCancelled() ? "cancelled" : "allowed"));
                }
                case "kill" -> {
                    Player victim = online(w[1]);
                    victim.killer = w.length > 2 ? player(w[2]) : null;
                    String message = victim.getName() + (victim.killer == null ? " died" : " was slain by " + victim.killer.getName());
                    pluginManager.callEvent(new PlayerDeathEvent(victim, message));
                    System.out.println(message);
                }
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 20);
                case "info" -> {
                    Player p = player(w[1]);
                    System.out.println(p.getName() + ": max health " + p.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).getBaseValue() + ", list name " + p.listName + ", effects " + p.effects + ", inventory " + p.getInventory());
                }
                case "recipes" -> recipes.values().forEach(System.out::println);
                case "banlist" -> banList.entries.values().forEach(b -> System.out.println(b.name() + " | " + b.reason() + " | " + (b.expires() == null ? "never" : b.expires().toInstant()) + " | " + b.source()));
                default -> command(console, w);
            }
        } catch (RuntimeException e) {
            // Any runtime error from a console verb or a command prints one Error line, and the
            // next line still runs. A real server instead tells the sender that an internal error
            // occurred.
            System.out.println("Error: " + e + (e.getCause() == null ? "" : " caused by " + e.getCause()));
        }
    }

    Player player(String name) { return players.computeIfAbsent(name.toLowerCase(), k -> new Player(name)); }

    private Player online(String name) {
        Player p = Bukkit.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private void join(String name) {
        BanList.Entry ban = banList.entries.get(name.toLowerCase());
        if (ban != null && !ban.expired()) {
            System.out.println(name + " refused: " + ban.reason());
            return;
        }
        Player p = player(name);
        if (p.firstPlayed == 0) p.firstPlayed = System.currentTimeMillis();
        p.online = true;
        System.out.println(name + " joined");
    }

    /** Runs a plugin.yml command; prints its usage when the executor returns false. */
    private void command(CommandSender sender, String[] w) {
        PluginCommand c = commands.get(w[0].toLowerCase());
        if (c == null) {
            sender.sendMessage("Unknown command: " + w[0]);
        } else if (!c.executor.onCommand(sender, c, w[0], Arrays.copyOfRange(w, 1, w.length)) && !c.usage.isEmpty()) {
            for (String u : c.usage.replace("<command>", w[0]).split("\n")) sender.sendMessage(u);
        }
    }

    /** The completions for the word after the given ones; the online players' names where the completer gives none. */
    private void tab(String[] w) {
        PluginCommand c = commands.get(w[1].toLowerCase());
        String[] args = Arrays.copyOfRange(w, 2, w.length + 1);
        args[args.length - 1] = "";
        List<String> r = c.executor instanceof TabCompleter t ? t.onTabComplete(console, c, w[1], args) : null;
        System.out.println(r != null ? r : Bukkit.getOnlinePlayers().stream().map(Player::getName).toList());
    }

    /**
     * Each tick runs the scheduler once, then counts every player's effects down by one and drops
     * those that reach zero. Unlike a real server, this also wears down the effects of offline
     * players.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            for (Player p : players.values()) {
                p.effects.replaceAll((type, left) -> left - 1);
                p.effects.values().removeIf(left -> left <= 0);
            }
        }
    }
}
