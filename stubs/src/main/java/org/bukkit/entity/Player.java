// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
// What the server sends to a player is printed behind the player's name.
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final Inventory inventory = new Inventory(InventoryType.PLAYER);
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final PersistentDataContainer data = new PersistentDataContainer();
    public boolean online, op;
    public long firstPlayed;
    public Player killer;
    public String listName;
    /** Ticks left of each potion effect. */
    public final Map<PotionEffectType, Integer> effects = new LinkedHashMap<>();

    public Player(String name) {
        this.name = name;
        this.listName = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOnline() { return online; }

    public long getFirstPlayed() { return firstPlayed; }

    public Inventory getInventory() { return inventory; }

    /** Max health is the only attribute. */
    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public Player getKiller() { return killer; }

    public World getWorld() { return new World(); }

    public Location getLocation() { return new Location(name); }

    /**
     * Here the answer is just the op flag. Paper also weighs each permission's default and any
     * permissions that plug-ins attach.
     */
    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { print("", message); }

    public void sendActionBar(String message) { print("action bar: ", message); }

    public void playSound(Location location, Sound sound, float volume, float pitch) { print("sound: ", sound.name()); }

    public void kickPlayer(String reason) {
        online = false;
        print("kicked: ", reason);
    }

    /** Null resets the list name to the player's name; a change is printed. */
    public void setPlayerListName(String name) {
        String shown = name == null ? this.name : name;
        if (!shown.equals(listName)) print("list name: ", shown);
        listName = shown;
    }

    /**
     * Only the duration is kept and true always comes back. Paper also applies the amplifier and
     * the ambient and particle flags, and returns whether the effect was added.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), effect.duration());
        return true;
    }

    private void print(String kind, String text) { System.out.println("[" + name + "] " + kind + text); }
}
