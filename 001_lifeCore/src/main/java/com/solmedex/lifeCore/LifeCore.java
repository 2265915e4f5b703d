/*
 * Runs a life-and-ban system on a Bukkit server. A player's death can bring a timed or permanent
 * name ban, and max health moves in two-point steps through heart items, a withdraw command and a
 * special mace. onEnable loads config into fields, registers commands, the listener and recipes,
 * then starts three repeating tasks. The toggle flags and their timer-end fields are shared:
 * onDeath and the status command read them, admin toggles and the once-a-second task change them,
 * and saveSettings writes them back to config. A per-player offset in persistent data shifts a
 * grace window counted from first join, and getRemaining feeds both the action bar and death
 * protection.
 */
package com.solmedex.lifeCore;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class LifeCore extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * heartKey and maceKey are written as a byte flag on item meta, and onHeartUse tests for
     * heartKey's presence; timerOffsetKey holds a per-player long in milliseconds.
     */
    private NamespacedKey maceKey, heartKey, timerOffsetKey;
    private String prefix;
    private long gracePeriodMs;
    private boolean bansActive, naturalDeathActive, pvpBansActive, envProtectionEnabled;
    /**
     * Epoch milliseconds at which the matching flag is flipped by the timer task; 0 means no
     * pending timer.
     */
    private long banTimerEnd, naturalTimerEnd, pvpTimerEnd;
    private Duration banDuration;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists, so loadConfigValues below has values to
        // read.
        saveDefaultConfig();
        this.maceKey = new NamespacedKey(this, "lifecore_mace");
        this.heartKey = new NamespacedKey(this, "is_life_heart");
        this.timerOffsetKey = new NamespacedKey(this, "timer_offset");
        
        // The keys are created first because the item builders and recipes called from here on
        // write or match them.
        loadConfigValues();
        // Both commands must be declared in the plugin descriptor, or getCommand yields null here.
        getCommand("lifecore").setExecutor(this);
        getCommand("withdrawheart").setExecutor(this);
        Bukkit.getPluginManager().registerEvents(this, this);
        registerRecipes();
        startTasks();
    }

    private void loadConfigValues() {
        reloadConfig();
        this.bansActive = getConfig().getBoolean("settings.bans-active", true);
        this.naturalDeathActive = getConfig().getBoolean("settings.natural-death-active", true);
        this.pvpBansActive = getConfig().getBoolean("settings.pvp-bans-active", true);
        this.banTimerEnd = getConfig().getLong("settings.bans-timer-end", 0);
        this.naturalTimerEnd = getConfig().getLong("settings.natural-timer-end", 0);
        this.pvpTimerEnd = getConfig().getLong("settings.pvp-timer-end", 0);
        // Hours become milliseconds, so the default of 5 gives 18,000,000.
        this.gracePeriodMs = getConfig().getLong("settings.grace-period-hours", 5) * 3600000L;
        this.banDuration = Duration.ofHours(getConfig().getLong("settings.ban-duration-hours", 24));
        // Turns '&' colour codes into the section-sign form the chat uses.
        this.prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.prefix", "&8[&4LifeCore&8] "));
        this.envProtectionEnabled = getConfig().getBoolean("settings.env-protection-enabled", true);
    }

    private void registerRecipes() {
        // Existing recipes are removed first so that registering again on reload does not collide
        // with keys already added.
        for (String key : new String[]{"heart_fragment", "heart_breaker", "extra_heart"}) Bukkit.removeRecipe(new NamespacedKey(this, key));
        loadShapedRecipe("heart_fragment", getFragmentItem());
        loadShapedRecipe("heart_breaker", getCustomMace());
        
        // The extra heart uses ExactChoice on the fragment item, so a plain book does not match;
        // the configured shape must use the letter 'F'.
        ConfigurationSection hCfg = getConfig().getConfigurationSection("recipes.extra_heart");
        if (hCfg != null) {
            ShapedRecipe r = new ShapedRecipe(new NamespacedKey(this, "extra_heart"), getHeartItem());
            r.shape(hCfg.getStringList("shape").toArray(new String[0]));
            r.setIngredient('F', new RecipeChoice.ExactChoice(getFragmentItem()));
            Bukkit.addRecipe(r);
        }
    }

    /**
     * A missing config section skips the recipe. Each ingredient key's first character maps to a
     * material name, and names that matchMaterial cannot resolve are silently left out.
     */
    private void loadShapedRecipe(String key, ItemStack result) {
        ConfigurationSection section = getConfig().getConfigurationSection("recipes." + key);
        if (section == null) return;
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(this, key), result);
        recipe.shape(section.getStringList("shape").toArray(new String[0]));
        ConfigurationSection ingredients = section.getConfigurationSection("ingredients");
        if (ingredients != null) {
            for (String charKey : ingredients.getKeys(false)) {
                Material mat = Material.matchMaterial(ingredients.getString(charKey));
                if (mat != null) recipe.setIngredient(charKey.charAt(0), mat);
            }
        }
        Bukkit.addRecipe(recipe);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // From the console this does nothing but still reports the command as handled.
        if (command.getName().equalsIgnoreCase("withdrawheart")) {
            if (sender instanceof Player p) handleWithdraw(p);
            return true;
        }

        if (command.getName().equalsIgnoreCase("lifecore")) {
            if (args.length == 0) return true;
            String sub = args[0].toLowerCase();

            // Both status views are answered before the permission gate, so any sender may use
            // them; pvpsafety shows only the PvP line.
            if (sub.equals("safety") || sub.equals("pvpsafety")) {
                sender.sendMessage("§8§m-------§4§l Safety Status §8§m-------");
                sender.sendMessage("§7PvP Bans: " + (pvpBansActive ? "§aON" : "§cOFF") + (pvpTimerEnd > System.currentTimeMillis() ? " §e(" + formatTime(pvpTimerEnd - System.currentTimeMillis()) + " left)" : ""));
                if (sub.equals("safety")) {
                    sender.sendMessage("§7Global Bans: " + (bansActive ? "§aON" : "§cOFF"));
                    sender.sendMessage("§7Natural Death: " + (naturalDeathActive ? "§aON" : "§cOFF"));
                }
                return true;
            }

            // Every subcommand below needs lifecore.admin, and others get no reply.
            if (!sender.hasPermission("lifecore.admin")) return true;

            switch (sub) {
                case "reload" -> { loadConfigValues(); registerRecipes(); sender.sendMessage(prefix + "§aReloaded!"); }
                case "givemace" -> { if (sender instanceof Player p) p.getInventory().addItem(getCustomMace()); }
                case "giveheart" -> { if (sender instanceof Player p) p.getInventory().addItem(getHeartItem()); }
                
                case "togglebans" -> handleToggle(sender, args, "bans");
                case "naturaldeath" -> handleToggle(sender, args, "natural");
                case "banpvp" -> handleToggle(sender, args, "pvp");

                // Arguments are name, duration, then an optional reason; for example "ban Steve 2h
                // griefing" sets an expiry 7,200,000 ms from now.
                case "ban" -> {
                    if (args.length < 3) return true;
                    OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                    long banTime = parseTime(args[2]);
                    String reason = args.length > 3 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : "Banned by Admin";
                    Bukkit.getBanList(BanList.Type.NAME).addBan(target.getName(), ChatColor.translateAlternateColorCodes('&', "§4" + reason), new Date(System.currentTimeMillis() + banTime), "LifeCore");
                    // An online OfflinePlayer is cast to Player so the kick can be sent.
                    if (target.isOnline()) ((Player)target).kickPlayer("§4" + reason);
                }
                case "unban" -> { if (args.length < 2) return true; Bukkit.getBanList(BanList.Type.NAME).pardon(args[1]); sender.sendMessage(prefix + "§aUnbanned " + args[1]); }
                // Needs name, direction and amount, and the target must be online.
                case "timer" -> {
                    if (args.length < 4) return true;
                    Player target = Bukkit.getPlayer(args[1]);
                    if (target == null) return true;
                    // For example "timer Steve add 1h" raises the offset by 3,600,000, which
                    // extends Steve's remaining safety by an hour.
                    long timeValue = parseTime(args[3]);
                    long off = target.getPersistentDataContainer().getOrDefault(timerOffsetKey, PersistentDataType.LONG, 0L);
                    // The offset shifts the first-played time used by getRemaining. "add"
                    // adds the parsed amount to it; any other word subtracts it.
                    if (args[2].equalsIgnoreCase("add")) target.getPersistentDataContainer().set(timerOffsetKey, PersistentDataType.LONG, off + timeValue);
                    else target.getPersistentDataContainer().set(timerOffsetKey, PersistentDataType.LONG, off - timeValue);
                    sender.sendMessage(prefix + "§aTimer adjusted.");
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only "on" sets the flag; any other word turns it off. An optional duration arms a timer
     * after which the task flips the flag back. For example "togglebans off 30m" disables bans and
     * re-enables them after 1,800,000 ms.
     */
    private void handleToggle(CommandSender s, String[] args, String type) {
        if (args.length < 2) return;
        boolean state = args[1].equalsIgnoreCase("on");
        // With no duration the end becomes 0, which also cancels any timer still pending.
        long time = args.length > 2 ? System.currentTimeMillis() + parseTime(args[2]) : 0;
        
        if (type.equals("bans")) { bansActive = state; banTimerEnd = time; }
        else if (type.equals("natural")) { naturalDeathActive = state; naturalTimerEnd = time; }
        else if (type.equals("pvp")) { pvpBansActive = state; pvpTimerEnd = time; }
        
        saveSettings();
        s.sendMessage(prefix + "§7" + type.toUpperCase() + " set to: " + (state ? "§aON" : "§cOFF"));
    }

    /**
     * Writes the same keys that loadConfigValues reads, so toggles and pending timers survive a
     * restart.
     */
    private void saveSettings() {
        getConfig().set("settings.bans-active", bansActive);
        getConfig().set("settings.natural-death-active", naturalDeathActive);
        getConfig().set("settings.pvp-bans-active", pvpBansActive);
        getConfig().set("settings.bans-timer-end", banTimerEnd);
        getConfig().set("settings.natural-timer-end", naturalTimerEnd);
        getConfig().set("settings.pvp-timer-end", pvpTimerEnd);
        saveConfig();
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity(), killer = victim.getKiller();
        // While the victim's grace time remains and protection is enabled, no death penalty
        // applies, PvP and mace kills included; after that, bansActive is the master switch.
        if (getRemaining(victim) > 0 && envProtectionEnabled) return;
        if (!bansActive) return;

        AttributeInstance vAttr = victim.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (vAttr == null) return;
        // Falls back to the same default model data as the glow task, so both recognise the same
        // mace.
        int maceID = getConfig().getInt("recipes.heart_breaker.model-data", 8521235);

        if (killer != null) {
            ItemStack weapon = killer.getInventory().getItemInMainHand();
            // The mace is recognised by custom model data alone, matched against the killer's main
            // hand.
            if (weapon.hasItemMeta() && weapon.getItemMeta().hasCustomModelData() && weapon.getItemMeta().getCustomModelData() == maceID) {
                
                // Above 10 (five hearts) the victim is cut to 10 and banned for banDuration. At or
                // below 10 the ban has no expiry. For example, a victim at 20 drops to 10, and a
                // second mace kill makes the ban permanent.
                if (vAttr.getBaseValue() > 10.0) {
                    vAttr.setBaseValue(10.0);
                    banPlayer(victim, "§4§lYOU HAVE BEEN BANNED!\n\n§cReason: §fStruck by §4The Heart Breaker §ffor the first time.\n§cDuration: §f24 Hours\n\n§7Your soul has been reset to 5 hearts.", banDuration);
                } else {
                    banPlayer(victim, "§4§lELIMINATED\n\n§cYour life force has been permanently crushed by §4The Heart Breaker§c.", null);
                }
                // Returning here keeps mace kills out of the PvP rule, even when pvpBansActive is
                // off.
                return;
            }

            if (pvpBansActive) {
                // Only above 20 does the victim lose two points and drop a heart item, so 24
                // becomes 22; at 20 or below the ban still applies.
                if (vAttr.getBaseValue() > 20.0) {
                    vAttr.setBaseValue(vAttr.getBaseValue() - 2.0);
                    victim.getWorld().dropItemNaturally(victim.getLocation(), getHeartItem());
                }
                banPlayer(victim, "§4§lYOU HAVE BEEN BANNED!\n\n§cReason: §fDefeated in combat by §e" + killer.getName() + "§f.\n§cDuration: §f24 Hours", banDuration);
            }
        } else if (naturalDeathActive) {
            // The death message can be null, so a fixed reason is used instead.
            String deathReason = e.getDeathMessage() != null ? e.getDeathMessage() : "Natural Causes";
            banPlayer(victim, "§4§lYOU HAVE BEEN BANNED!\n\n§cReason: §f" + deathReason + "\n§cDuration: §f24 Hours", banDuration);
        }
    }

    @EventHandler
    public void onHeartUse(PlayerInteractEvent e) {
        ItemStack item = e.getItem();
        if (item == null || !item.hasItemMeta()) return;
        // Only items carrying the heartKey marker count. Cancelling keeps the click from doing
        // anything else with the item.
        if (item.getItemMeta().getPersistentDataContainer().has(heartKey, PersistentDataType.BYTE)) {
            e.setCancelled(true);
            Player p = e.getPlayer();
            AttributeInstance ai = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            if (ai != null) {
                // One heart is two points, and this method sets no upper limit.
                ai.setBaseValue(ai.getBaseValue() + 2.0);
                item.setAmount(item.getAmount() - 1);
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
            }
        }
    }

    private void banPlayer(Player p, String r, Duration d) {
        // A null duration gives a null expiry, which the ban list treats as permanent. The kick
        // comes after the ban is recorded, so rejoining is refused.
        Date exp = d == null ? null : Date.from(Instant.now().plus(d));
        Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(), r, exp, "LifeCore");
        p.kickPlayer(r);
    }

    // --- Items & Tasks ---

    public ItemStack getCustomMace() {
        // The name and model data come from config; the model data is what onDeath and the glow
        // task match. Enchant levels exceed normal limits because the restriction flag is true.
        ItemStack item = new ItemStack(Material.MACE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', getConfig().getString("recipes.heart_breaker.name")));
        meta.setCustomModelData(getConfig().getInt("recipes.heart_breaker.model-data"));
        meta.getPersistentDataContainer().set(maceKey, PersistentDataType.BYTE, (byte) 1);
        meta.addEnchant(Enchantment.WIND_BURST, 10, true);
        meta.addEnchant(Enchantment.DENSITY, 5, true);
        meta.addEnchant(Enchantment.UNBREAKING, 255, true);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The byte under heartKey is what makes onHeartUse treat this star as consumable.
     */
    public ItemStack getHeartItem() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', getConfig().getString("recipes.extra_heart.name")));
        meta.getPersistentDataContainer().set(heartKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Only the display name is set, and the ExactChoice in the extra-heart recipe compares stacks
     * against this item.
     */
    public ItemStack getFragmentItem() {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', getConfig().getString("recipes.heart_fragment.name")));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The reverse of onHeartUse: above 20, two points become a heart item, so 22 turns into 20
     * plus a star. At 20 or below nothing happens and no message is sent.
     */
    private void handleWithdraw(Player p) {
        AttributeInstance health = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (health != null && health.getBaseValue() > 20) {
            health.setBaseValue(health.getBaseValue() - 2.0);
            p.getInventory().addItem(getHeartItem());
            p.sendMessage(prefix + "§7Heart Withdrawn.");
        }
    }

    private void startTasks() {
        // Runs every 20 ticks (about a second) to refresh each player's action bar with their
        // grace time.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                long rem = getRemaining(p);
                if (rem > 0) p.sendActionBar(ChatColor.translateAlternateColorCodes('&', "&eSafety: &b" + formatTime(rem)));
                else p.sendActionBar(ChatColor.translateAlternateColorCodes('&', "&cSafety Expired!"));
            }
        }, 0L, 20L);

        // The glow lasts 40 ticks and is renewed every 20, so it stays on while the mace is held;
        // a null list name restores the default.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            int maceID = getConfig().getInt("recipes.heart_breaker.model-data", 8521235);
            for (Player p : Bukkit.getOnlinePlayers()) {
                ItemStack hand = p.getInventory().getItemInMainHand();
                if (hand != null && hand.hasItemMeta() && hand.getItemMeta().hasCustomModelData() && hand.getItemMeta().getCustomModelData() == maceID) {
                    p.setPlayerListName("§4§l" + p.getName() + " §8[§4§l⚠§8]");
                    p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 40, 0, false, false));
                } else p.setPlayerListName(null);
            }
        }, 0L, 20L);

        // Each expired timer flips its flag rather than setting a fixed value, then clears its end
        // to 0 so the flip happens once.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            long now = System.currentTimeMillis();
            if (banTimerEnd > 0 && now > banTimerEnd) { bansActive = !bansActive; banTimerEnd = 0; saveSettings(); }
            if (naturalTimerEnd > 0 && now > naturalTimerEnd) { naturalDeathActive = !naturalDeathActive; naturalTimerEnd = 0; saveSettings(); }
            if (pvpTimerEnd > 0 && now > pvpTimerEnd) { pvpBansActive = !pvpBansActive; pvpTimerEnd = 0; saveSettings(); }
        }, 20L, 20L);
    }

    /**
     * Remaining = grace − (now − (firstPlayed + offset)), floored at 0. For example, with 5 h
     * grace and a first join 2 h ago, 3 h remain; a +1 h offset makes it 4 h.
     */
    private long getRemaining(Player p) {
        long offset = p.getPersistentDataContainer().getOrDefault(timerOffsetKey, PersistentDataType.LONG, 0L);
        return Math.max(0, gracePeriodMs - (System.currentTimeMillis() - (p.getFirstPlayed() + offset)));
    }

    /**
     * For example, 3,723,000 ms formats as "1h 2m 3s".
     */
    private String formatTime(long ms) {
        long h = ms / 3600000; long m = (ms % 3600000) / 60000; long s = (ms % 60000) / 1000;
        return h + "h " + m + "m " + s + "s";
    }

    /**
     * All non-digits are stripped, then the last character picks the unit, and no suffix means
     * seconds. "90m" gives 5,400,000 and "45" gives 45,000. "1h30m" becomes 130 minutes. Input
     * with no digits fails to parse and falls back to one hour.
     */
    private long parseTime(String input) {
        try {
            long amt = Long.parseLong(input.replaceAll("[^0-9]", ""));
            if (input.endsWith("d")) return amt * 86400000L;
            if (input.endsWith("h")) return amt * 3600000L;
            if (input.endsWith("m")) return amt * 60000L;
            return amt * 1000L;
        } catch (Exception e) { return 3600000L; }
    }

    /**
     * Builds the same "time left" suffix the status command writes inline, or an empty string once
     * the end has passed.
     */
    private String getTimerMsg(long end) { return end > System.currentTimeMillis() ? " §e(" + formatTime(end - System.currentTimeMillis()) + " left)" : ""; }

    /**
     * Suggests subcommands for the first argument and on/off after the three toggles; returning
     * null lets Bukkit fall back to player names.
     */
    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String label, String[] args) {
        if (args.length == 1) return Arrays.asList("reload", "giveheart", "givemace", "timer", "ban", "unban", "safety", "togglebans", "naturaldeath", "banpvp");
        if (args.length == 2 && (args[0].equalsIgnoreCase("togglebans") || args[0].equalsIgnoreCase("naturaldeath") || args[0].equalsIgnoreCase("banpvp"))) return Arrays.asList("on", "off");
        return null;
    }
}
