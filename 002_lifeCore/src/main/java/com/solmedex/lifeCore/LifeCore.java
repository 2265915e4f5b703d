/*
 * Runs a server plugin in which deaths can ban players and change their maximum health, with a
 * bedrock-crafted mace as the harshest weapon and tradeable heart items. Config values load into
 * fields at enable; commands, recipes and three repeating tasks are set up after that. Commands
 * and the once-a-second timer task change the ban flags and their timer ends, and saveSettings
 * writes them back to the config. Items are told apart by a persistent-data tag (heart) or by
 * custom model data 8521235 (mace), which the death, storage and tab-list code check again.
 */
package com.solmedex.lifeCore;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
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
     * Keys for the persistent-data tags set in getCustomMace and getHeartItem. They must exist
     * before registerRecipes builds those items.
     */
    private NamespacedKey maceKey, heartKey;
    private String prefix;
    private long gracePeriodMs;
    private boolean bansActive, naturalDeathActive, pvpBansActive, envProtectionEnabled;
    /**
     * Epoch milliseconds at which the matching flag is inverted by the timer task. A value of 0
     * means no timer is pending.
     */
    private long banTimerEnd, naturalTimerEnd, pvpTimerEnd;
    private Duration banDuration;

    @Override
    public void onEnable() {
        // Writes the bundled config only if none exists, so loadConfigValues always has a file to
        // read.
        saveDefaultConfig();
        loadConfigValues();
        this.maceKey = new NamespacedKey(this, "lifecore_mace");
        this.heartKey = new NamespacedKey(this, "is_life_heart");
        getCommand("lifecore").setExecutor(this);
        getCommand("withdrawheart").setExecutor(this);
        Bukkit.getPluginManager().registerEvents(this, this);
        registerRecipes();
        startTimerTask();
        startActionBarTask();
        startTabTask();
        getLogger().info("LifeCore 16 - Wind Burst & Iron Block Update Ready.");
    }

    private void loadConfigValues() {
        // Rereads the file from disk first, so the reload subcommand picks up manual edits.
        reloadConfig();
        this.bansActive = getConfig().getBoolean("settings.bans-active", true);
        this.naturalDeathActive = getConfig().getBoolean("settings.natural-death-active", true);
        this.pvpBansActive = getConfig().getBoolean("settings.pvp-bans-active", true);
        this.banTimerEnd = getConfig().getLong("settings.bans-timer-end", 0);
        this.naturalTimerEnd = getConfig().getLong("settings.natural-timer-end", 0);
        this.pvpTimerEnd = getConfig().getLong("settings.pvp-timer-end", 0);
        // The grace period is fixed at 5 hours (18,000,000 ms) and is not read from the config.
        this.gracePeriodMs = 5 * 60 * 60 * 1000L;
        this.banDuration = Duration.ofHours(getConfig().getLong("settings.ban-duration-hours", 24));
        this.prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.prefix", "&8[&4LifeCore&8] "));
        this.envProtectionEnabled = getConfig().getBoolean("settings.env-protection-enabled", true);
    }

    @EventHandler
    public void onHeartUse(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta()) return;
        // Only items tagged with heartKey count, so a plain nether star is left alone.
        if (item.getItemMeta().getPersistentDataContainer().has(heartKey, PersistentDataType.BYTE)) {
            // Cancelling keeps the item's normal use from running alongside the heart effect.
            event.setCancelled(true);
            Player p = event.getPlayer();
            AttributeInstance ai = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            if (ai != null) {
                // Adds 2.0 max health, which is one heart. The item is only consumed when the
                // attribute exists.
                ai.setBaseValue(ai.getBaseValue() + 2.0);
                item.setAmount(item.getAmount() - 1);
                p.sendMessage(prefix + "§aExtra heart applied!");
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("withdrawheart")) {
            if (sender instanceof Player p) handleWithdraw(p);
            return true;
        }
        // With no arguments this falls through to return false, so Bukkit shows the command's
        // usage text.
        if (command.getName().equalsIgnoreCase("lifecore") && args.length > 0) {
            String sub = args[0].toLowerCase();
            // Both status subcommands sit before the permission check, so any sender can view
            // them. pvpsafety shows only the PvP line.
            if (sub.equals("safety") || sub.equals("pvpsafety")) {
                sender.sendMessage("§8§m-------§4§l Safety Status §8§m-------");
                sender.sendMessage("§7PvP Bans: " + (pvpBansActive ? "§aON" : "§cOFF") + getTimerMsg(pvpTimerEnd));
                if (sub.equals("safety")) {
                    sender.sendMessage("§7Global Bans: " + (bansActive ? "§aON" : "§cOFF") + getTimerMsg(banTimerEnd));
                    sender.sendMessage("§7Natural: " + (naturalDeathActive ? "§aON" : "§cOFF") + getTimerMsg(naturalTimerEnd));
                }
                return true;
            }
            // Senders without permission get no reply, and an unknown subcommand is ignored
            // silently.
            if (!sender.hasPermission("lifecore.admin")) return true;
            switch (sub) {
                case "reload" -> { loadConfigValues(); sender.sendMessage(prefix + "§aConfig Reloaded!"); }
                case "givemace" -> { if (sender instanceof Player p) p.getInventory().addItem(getCustomMace()); }
                case "giveheart" -> { if (sender instanceof Player p) p.getInventory().addItem(getHeartItem()); }
                case "togglebans" -> handleToggle(sender, args, "bans");
                case "naturaldeath" -> handleToggle(sender, args, "natural");
                case "banpvp" -> handleToggle(sender, args, "pvp");
            }
            return true;
        }
        return false;
    }

    private void handleToggle(CommandSender sender, String[] args, String type) {
        if (args.length < 2) return;
        // Any word other than "on" turns the flag off.
        boolean state = args[1].equalsIgnoreCase("on");
        // An optional third argument sets when the flag flips back. For example, "togglebans off
        // 2h" stores now plus 7,200,000 ms. Leaving it out stores 0, which clears any earlier
        // timer.
        long time = args.length > 2 ? System.currentTimeMillis() + parseTime(args[2]) : 0;
        if (type.equals("bans")) { bansActive = state; banTimerEnd = time; }
        else if (type.equals("natural")) { naturalDeathActive = state; naturalTimerEnd = time; }
        else if (type.equals("pvp")) { pvpBansActive = state; pvpTimerEnd = time; }
        saveSettings();
        sender.sendMessage(prefix + "§7" + type.toUpperCase() + " set to: " + (state ? "§aON" : "§cOFF"));
    }

    private void handleWithdraw(Player p) {
        AttributeInstance h = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // 20.0 is the floor, so default hearts can't be withdrawn. For example, 24.0 becomes 22.0
        // and gives one heart item, which onHeartUse turns back into health.
        if (h == null || h.getBaseValue() <= 20.0) {
            p.sendMessage(prefix + "§cYou cannot withdraw your default hearts!"); return;
        }
        h.setBaseValue(h.getBaseValue() - 2.0);
        p.getInventory().addItem(getHeartItem());
        p.sendMessage(prefix + "§7Withdrew 1 heart.");
    }

    private void saveSettings() {
        getConfig().set("settings.bans-active", bansActive);
        getConfig().set("settings.natural-death-active", naturalDeathActive);
        getConfig().set("settings.pvp-bans-active", pvpBansActive);
        getConfig().set("settings.bans-timer-end", banTimerEnd);
        getConfig().set("settings.natural-timer-end", naturalTimerEnd);
        getConfig().set("settings.pvp-timer-end", pvpTimerEnd);
        // Only the flags and timer ends are written; ban duration and prefix are left as loaded.
        saveConfig();
    }

    private void startTimerTask() {
        // Runs every 20 ticks, about once a second.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            long now = System.currentTimeMillis();
            // On expiry the flag is inverted, not set to a fixed value, and the timer is cleared
            // so it fires only once.
            if (banTimerEnd > 0 && now > banTimerEnd) { bansActive = !bansActive; banTimerEnd = 0; saveSettings(); }
            if (naturalTimerEnd > 0 && now > naturalTimerEnd) { naturalDeathActive = !naturalDeathActive; naturalTimerEnd = 0; saveSettings(); }
            if (pvpTimerEnd > 0 && now > pvpTimerEnd) { pvpBansActive = !pvpBansActive; pvpTimerEnd = 0; saveSettings(); }
        }, 20L, 20L);
    }

    public ItemStack getCustomMace() {
        ItemStack item = new ItemStack(Material.MACE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§4§lHeart Breaker");
        // onStorage, onDeath and startTabTask identify the mace by this same model data value.
        meta.setCustomModelData(8521235);
        List<String> lore = new ArrayList<>();
        lore.add("§7A weapon of pure destruction.");
        lore.add("§cResets victims to 5 hearts.");
        lore.add("");
        lore.add("§4§lELIMINATOR ARTIFACT");
        meta.setLore(lore);
        meta.getPersistentDataContainer().set(maceKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        // The unsafe variant allows levels above the enchantments' normal maximum.
        item.addUnsafeEnchantment(Enchantment.WIND_BURST, 10);
        item.addUnsafeEnchantment(Enchantment.DENSITY, 5);
        item.addUnsafeEnchantment(Enchantment.UNBREAKING, 255);
        return item;
    }

    public ItemStack getHeartItem() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lExtra Heart");
        meta.getPersistentDataContainer().set(heartKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The fragment has no data tag, only a display name.
     */
    public ItemStack getFragmentItem() {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6§lPart of Heart");
        item.setItemMeta(meta);
        return item;
    }

    private void registerRecipes() {
        ShapedRecipe fragment = new ShapedRecipe(new NamespacedKey(this, "heart_fragment"), getFragmentItem());
        fragment.shape("DID", "IGI", "DID");
        fragment.setIngredient('D', Material.DIAMOND);
        fragment.setIngredient('I', Material.IRON_BLOCK); 
        fragment.setIngredient('G', Material.GOLDEN_APPLE);
        Bukkit.addRecipe(fragment);

        ShapedRecipe mace = new ShapedRecipe(new NamespacedKey(this, "mace"), getCustomMace());
        mace.shape("DHD", "HBH", "DHD");
        mace.setIngredient('D', Material.DIAMOND_BLOCK);
        mace.setIngredient('H', Material.HEAVY_CORE);
        mace.setIngredient('B', Material.BEDROCK);
        Bukkit.addRecipe(mace);

        ShapedRecipe heart = new ShapedRecipe(new NamespacedKey(this, "heart"), getHeartItem());
        heart.shape("FFF", "FFF", "FFF");
        // ExactChoice requires items matching the fragment stack, name included, so plain books
        // won't fit the recipe.
        heart.setIngredient('F', new RecipeChoice.ExactChoice(getFragmentItem()));
        Bukkit.addRecipe(heart);
    }

    private void banPlayer(Player p, String reason, Duration duration) {
        // A null duration gives a null expiry, which the ban list treats as a permanent ban.
        Date exp = (duration == null) ? null : Date.from(Instant.now().plus(duration));
        Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(), reason, exp, "LifeCore");
        // The kick comes after the ban is added, so the player can't rejoin.
        p.kickPlayer(reason);
    }

    private long getRemaining(Player p) {
        // Grace left equals 5 hours minus time since first join, clamped at 0. For example, a
        // player who joined 2 hours ago has 10,800,000 ms left.
        return Math.max(0, gracePeriodMs - (System.currentTimeMillis() - p.getFirstPlayed()));
    }

    private String formatTime(long ms) {
        // For example, 3,723,000 ms gives 1h 2m 3s.
        long h = ms / (1000 * 60 * 60);
        long m = (ms % (1000 * 60 * 60)) / (1000 * 60);
        long s = (ms % (1000 * 60)) / 1000;
        return h + "h " + m + "m " + s + "s";
    }

    private String getTimerMsg(long end) {
        // A timer end of 0 or in the past adds nothing to the status line.
        return end > System.currentTimeMillis() ? " §e(" + formatTime(end - System.currentTimeMillis()) + " left)" : "";
    }

    private void startActionBarTask() {
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                long rem = getRemaining(p);
                // Refreshed every second, so the countdown ticks down live.
                if (rem > 0) p.sendActionBar(ChatColor.translateAlternateColorCodes('&', "&eSafety Remaining: &b" + formatTime(rem)));
                else p.sendActionBar(ChatColor.translateAlternateColorCodes('&', "&cSafety Expired - You can be banned!"));
            }
        }, 0L, 20L);
    }

    private void startTabTask() {
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                ItemStack hand = p.getInventory().getItemInMainHand();
                if (hand != null && hand.hasItemMeta() && hand.getItemMeta().hasCustomModelData() && hand.getItemMeta().getCustomModelData() == 8521235) {
                    p.setPlayerListName("§4§l" + p.getName() + " §8[§4§l⚠§8]");
                    // Glowing lasts 40 ticks and is renewed every 20, so it holds steady while the
                    // mace is in hand and ends about 2 seconds after.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 40, 0, false, false));
                } else p.setPlayerListName(null);
            }
        }, 0L, 20L);
    }

    private long parseTime(String input) {
        try {
            // Digits are taken from the whole string, and the last character picks the unit. "90m"
            // gives 5,400,000. Without h, m or s, or with no digits, the result is 0, which means
            // no timer.
            long amt = Long.parseLong(input.replaceAll("[^0-9]", ""));
            if (input.endsWith("h")) return amt * 3600000;
            if (input.endsWith("m")) return amt * 60000;
            if (input.endsWith("s")) return amt * 1000;
        } catch (Exception e) { return 0; }
        return 0;
    }

    @EventHandler
    public void onStorage(InventoryClickEvent event) {
        ItemStack item = event.getCurrentItem();
        // A number key swaps the clicked slot with that hotbar slot, so a mace there moves as well.
        if (event.getClick() == ClickType.NUMBER_KEY && !(item != null && item.hasItemMeta() && item.getItemMeta().hasCustomModelData() && item.getItemMeta().getCustomModelData() == 8521235)) item = event.getWhoClicked().getInventory().getItem(event.getHotbarButton());
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasCustomModelData() && item.getItemMeta().getCustomModelData() == 8521235) {
            // Taking a freshly crafted mace from a result slot is always allowed.
            if (event.getSlotType() == InventoryType.SlotType.RESULT) return; 
            InventoryType invType = event.getInventory().getType();
            // Only the player's own inventory and crafting view are allowed. Clicks in any other
            // container are cancelled whenever the mace is involved.
            if (invType != InventoryType.CRAFTING && invType != InventoryType.PLAYER) {
                event.setCancelled(true);
                event.getWhoClicked().sendMessage(prefix + "§cThe Heart Breaker refuses to be stored!");
            }
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // The grace check comes first and overrides every ban flag, but only while environment
        // protection is on.
        if (getRemaining(victim) > 0 && envProtectionEnabled) { victim.sendMessage(prefix + "§aYou are protected by the 5-hour new player grace period!"); return; }
        if (!bansActive) return;
        AttributeInstance vAttr = victim.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (vAttr == null) return;
        if (killer != null) {
            ItemStack weapon = killer.getInventory().getItemInMainHand();
            // A mace kill ignores pvpBansActive.
            if (weapon != null && weapon.hasItemMeta() && weapon.getItemMeta().hasCustomModelData() && weapon.getItemMeta().getCustomModelData() == 8521235) {
                // At 10.0 max health or below, a mace kill bans permanently. Above that, health
                // resets to 10.0 (5 hearts) and a timed ban follows.
                if (vAttr.getBaseValue() <= 10.0) banPlayer(victim, "§4§lELIMINATED", null);
                else { vAttr.setBaseValue(10.0); banPlayer(victim, "§cMace Reset!", banDuration); }
            } else if (pvpBansActive) {
                // Above the 20.0 base, the victim loses one heart, which drops as a heart item.
                // Otherwise only a fragment drops.
                if (vAttr.getBaseValue() > 20.0) { vAttr.setBaseValue(vAttr.getBaseValue() - 2.0); victim.getWorld().dropItemNaturally(victim.getLocation(), getHeartItem()); }
                else victim.getWorld().dropItemNaturally(victim.getLocation(), getFragmentItem());
                banPlayer(victim, "§cPvP Death!", banDuration);
            }
        } else if (naturalDeathActive) banPlayer(victim, "§cNatural Death!", banDuration);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is completed; the on/off and time arguments get no suggestions.
        if (args.length == 1) return Arrays.asList("reload", "giveheart", "givemace", "togglebans", "naturaldeath", "banpvp", "safety", "pvpsafety");
        return new ArrayList<>();
    }
}
