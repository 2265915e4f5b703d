/*
 * Runs each LifeCore feature through console lines such as join, op, as, kill, tick and info, then
 * checks the printed text and the saved config. Each test calls run, or edit where a config value
 * must first read differently. State carries from one call to the next within a test, so a banned
 * player is unbanned before joining again. Times read back with left and until are in milliseconds
 * and are compared with a 3000 ms tolerance, which absorbs the time the lines themselves take.
 */
package com.solmedex.lifeCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.ServerConsole;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

/** Each job of 001 from the stand-in server's console, as a user runs it. */
class LifeCoreTest extends ServerConsole {
    /**
     * The config on disk must equal the bundled /config.yml exactly, so any default written
     * differently on start fails here. The output must name all three recipe keys, show Alice's
     * action bar after the default tick of 20 and show the safety status.
     */
    @Test
    void startWritesConfigAndRegistersAll() throws IOException {
        String out = run("recipes", "join Alice", "tick", "lifecore safety");
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), config());
        has(out, "lifecore:heart_fragment", "lifecore:heart_breaker", "lifecore:extra_heart", "[Alice] action bar:", "Safety Status");
    }

    /**
     * banpvp off 2h starts a two-hour timer. Less than a minute passes before Alice asks, so it
     * reads 1h 59m rather than 2h 0m. The player view, pvpsafety, must leave out the Global Bans
     * line, while the console's safety view shows it.
     */
    @Test
    void safetyStatusShowsFlagsAndPendingTimer() {
        String out = run("lifecore banpvp off 2h", "join Alice", "as Alice lifecore pvpsafety");
        has(out, "[Alice] §7PvP Bans: §cOFF §e(1h 59m");
        assertFalse(out.contains("Global Bans"), out);
        has(run("lifecore safety"), "§7PvP Bans: §cOFF §e(", "§7Global Bans: §aON", "§7Natural Death: §aON");
    }

    /**
     * naturaldeath off 1 sets a one-second timer, since a bare number counts as seconds (see the
     * 90 case below). The first tick comes before that second ends, so the flag is still false.
     * After 1100 ms the next tick turns it back to true and resets natural-timer-end to 0.
     * bans-active was set with no time, so it stays false.
     */
    @Test
    void toggleIsSavedAndTimedToggleFlipsBack() throws Exception {
        has(run("lifecore togglebans off", "lifecore naturaldeath off 1"), "§7BANS set to: §cOFF", "§7NATURAL set to: §cOFF");
        has(config(), "bans-active: false", "natural-death-active: false");
        run("tick");
        Thread.sleep(1100);
        assertFalse(config().contains("natural-death-active: true"));
        run("tick");
        has(config(), "bans-active: false", "natural-death-active: true", "natural-timer-end: 0");
    }

    /**
     * The suffixes d, h and m scale the number to days, hours and minutes, so 2d is 172800000 ms.
     * A bare 90 is 90 seconds, 90000 ms, and text that is no number, such as soon, falls back to
     * one hour, 3600000 ms.
     */
    @Test
    void parseTimeSuffixesAndFallback() {
        assertEquals(2 * 86400000L, left(run("lifecore banpvp on 2d", "lifecore pvpsafety")), 3000);
        assertEquals(3 * 3600000L, left(run("lifecore banpvp on 3h", "lifecore pvpsafety")), 3000);
        assertEquals(5 * 60000L, left(run("lifecore banpvp on 5m", "lifecore pvpsafety")), 3000);
        assertEquals(90000L, left(run("lifecore banpvp on 90", "lifecore pvpsafety")), 3000);
        assertEquals(3600000L, left(run("lifecore banpvp on soon", "lifecore pvpsafety")), 3000);
    }

    /**
     * Alice must be op, since without it the subcommands answer nothing. The mace lands in slot 0
     * and the heart in slot 1 because givemace runs first.
     */
    @Test
    void giveItems() {
        has(run("join Alice", "op Alice", "as Alice lifecore givemace", "as Alice lifecore giveheart", "info Alice"),
                "0: 1x MACE name=§4§lHeart Breaker model-data=8521235 enchants={WIND_BURST=10, DENSITY=5, UNBREAKING=255} tags={lifecore:lifecore_mace=1}",
                "1: 1x NETHER_STAR name=§c§lExtra Heart tags={lifecore:is_life_heart=1}");
    }

    /**
     * Without op, the three admin subcommands must print nothing at all. The later checks show
     * none of them took effect: Alice's inventory is empty and bans are still on in the config.
     */
    @Test
    void adminSubcommandsAnswerNobodyWithoutPermission() throws IOException {
        run("join Alice");
        assertEquals("", run("as Alice lifecore togglebans off", "as Alice lifecore givemace", "as Alice lifecore ban Bob 1h"));
        has(run("info Alice", "banlist"), "inventory []");
        has(config(), "bans-active: true");
    }

    /**
     * The empty run starts the server, so the foreign recipe other:block is added after LifeCore's
     * own. After the edit, the reload must rebuild the fragment recipe with its new name, &6Shard
     * turned into §6Shard, and must still list other:block.
     */
    @Test
    void reloadReadsConfigAndRecipesAgain() throws IOException {
        run();
        Bukkit.addRecipe(new ShapedRecipe(new NamespacedKey("other", "block"), new ItemStack(Material.DIAMOND_BLOCK)));
        has(edit("&6&lPart of Heart", "&6Shard", "recipes"), "§8[§4LifeCore§8] §aReloaded!", "-> 1x BOOK name=§6Shard", "other:block");
    }

    /**
     * Each line gives the key, the shape rows, the ingredient map and the result. The extra heart
     * needs nine fragment books as an ExactChoice, so only a book that matches the fragment item
     * fits.
     */
    @Test
    void recipesFromConfig() {
        has(run("recipes"),
                "lifecore:heart_fragment [DID, IGI, DID] {D=DIAMOND, I=IRON_BLOCK, G=GOLDEN_APPLE} -> 1x BOOK name=§6§lPart of Heart",
                "lifecore:heart_breaker [DHD, HBH, DHD] {D=DIAMOND_BLOCK, H=HEAVY_CORE, B=BEDROCK} -> 1x MACE name=§4§lHeart Breaker model-data=8521235",
                "lifecore:extra_heart [FFF, FFF, FFF] {F=ExactChoice[item=1x BOOK name=§6§lPart of Heart tags={}]} -> 1x NETHER_STAR name=§c§lExtra Heart");
    }

    /**
     * Using a heart raises max health from 20.0 to 22.0, since one heart is 2 health points, and
     * uses up the star. Withdrawing lowers it back to 20.0 and returns a star. A second withdraw,
     * and one from the console, must print nothing, so health never drops below 20.0 this way and
     * Alice keeps exactly one star.
     */
    @Test
    void useAndWithdrawHeart() {
        has(run("join Alice", "op Alice", "as Alice lifecore giveheart", "use Alice", "info Alice"),
                "[Alice] sound: ENTITY_PLAYER_LEVELUP", "max health 22.0", "inventory []");
        has(run("as Alice withdrawheart", "info Alice"), "[Alice] §8[§4LifeCore§8] §7Heart Withdrawn.", "max health 20.0", "0: 1x NETHER_STAR");
        assertEquals("", run("as Alice withdrawheart", "withdrawheart"));
        has(run("info Alice"), "max health 20.0, list name Alice, effects {}, inventory [0: 1x NETHER_STAR");
    }

    /**
     * A new player starts with a 5-hour safety window. Adding 1h gives 6h, and removing 2h then
     * leaves 4h, so each change applies to what is left.
     */
    @Test
    void safetyCountdownAndTimerAddAndRemove() {
        assertEquals(5 * 3600000L, left(run("join Alice", "tick")), 3000);
        has(run("lifecore timer Alice add 1h"), "§aTimer adjusted.");
        assertEquals(6 * 3600000L, left(run("tick")), 3000);
        run("lifecore timer Alice remove 2h");
        assertEquals(4 * 3600000L, left(run("tick")), 3000);
    }

    /**
     * With the setting at 2, the window is 2 hours. The second edit looks for grace-period-hours:
     * 2, the text the first edit left behind. At 0 the window is over at once, and the action bar
     * reads Safety Expired.
     */
    @Test
    void gracePeriodSetting() throws IOException {
        assertEquals(2 * 3600000L, left(edit("grace-period-hours: 5", "grace-period-hours: 2", "join Alice", "tick")), 3000);
        has(edit("grace-period-hours: 2", "grace-period-hours: 0", "tick"), "[Alice] action bar: §cSafety Expired!");
    }

    /**
     * While the mace is held, Alice's list name gets the warning mark and she glows. After she
     * switches to the empty slot 1, one tick restores her plain name, and 40 more ticks let the
     * glowing run out, because the server counts effects down once per tick.
     */
    @Test
    void maceHolderMarked() {
        has(run("join Alice", "op Alice", "as Alice lifecore givemace", "tick", "info Alice"),
                "[Alice] list name: §4§lAlice §8[§4§l⚠§8]", "effects {GLOWING=");
        has(run("hold Alice 1", "tick", "tick 40", "info Alice"), "[Alice] list name: Alice", "list name Alice, effects {}");
    }

    /**
     * The ten subcommands are listed in this order, and banpvp completes to on and off. For ban
     * the completer gives nothing, so the names of online players are shown, which here is only
     * Alice.
     */
    @Test
    void tabCompletion() {
        has(run("join Alice", "tab lifecore", "tab lifecore banpvp", "tab lifecore ban"),
                "[reload, giveheart, givemace, timer, ban, unban, safety, togglebans, naturaldeath, banpvp]", "[on, off]", "[Alice]");
    }

    /**
     * Bob is online, so he is kicked with the reason, which is every word after 2h. When he
     * rejoins he is refused with the same reason. His ban list entry shows the reason, an expiry
     * about 2 hours ahead and LifeCore as the source.
     */
    @Test
    void banAndUnban() {
        String out = run("join Bob", "lifecore ban Bob 2h griefing the spawn", "join Bob", "banlist");
        has(out, "[Bob] kicked: §4griefing the spawn", "Bob refused: §4griefing the spawn", "Bob | §4griefing the spawn | ", " | LifeCore");
        assertEquals(2 * 3600000L, until(out), 3000);
        has(run("lifecore unban Bob", "join Bob"), "§aUnbanned Bob", "Bob joined");
    }

    /**
     * A death inside the grace window does not kick. With env-protection-enabled set to false, the
     * same death kicks. After an unban, togglebans off stops the kick even without that
     * protection.
     */
    @Test
    void deathInGracePeriodAndWithBansOff() throws IOException {
        assertFalse(run("join Alice", "kill Alice").contains("kicked"));
        has(edit("env-protection-enabled: true", "env-protection-enabled: false", "kill Alice"), "[Alice] kicked:");
        assertFalse(run("lifecore unban Alice", "join Alice", "lifecore togglebans off", "kill Alice", "banlist").contains("kicked"));
    }

    /**
     * Bob's mace kill bans Alice for 24 hours with Struck by The Heart Breaker and sets her max
     * health to 10.0, which is five hearts. After an unban, a second mace kill gives a permanent
     * ELIMINATED ban, listed with the expiry never.
     */
    @Test
    void maceKillResetsToTenThenEliminates() throws IOException {
        String out = edit("env-protection-enabled: true", "env-protection-enabled: false",
                "join Alice", "join Bob", "op Bob", "as Bob lifecore givemace", "kill Alice Bob", "info Alice", "banlist");
        has(out, "[Alice] kicked: §4§lYOU HAVE BEEN BANNED!", "Struck by §4The Heart Breaker", "max health 10.0");
        assertEquals(24 * 3600000L, until(out), 3000);
        has(run("lifecore unban Alice", "join Alice", "kill Alice Bob", "banlist"), "Alice | §4§lELIMINATED", " | never | LifeCore");
    }

    /**
     * At 22.0 Alice loses her extra heart to Bob: a star drops and she falls back to 20.0. Killed
     * again at 20.0, she is still banned, but nothing drops and her health stays at 20.0. With
     * banpvp off, the third kill does not kick.
     */
    @Test
    void playerKillTakesAHeartAboveTwenty() throws IOException {
        String out = edit("env-protection-enabled: true", "env-protection-enabled: false",
                "join Alice", "join Bob", "op Alice", "as Alice lifecore giveheart", "use Alice", "kill Alice Bob", "info Alice");
        has(out, "[world] dropped near Alice: 1x NETHER_STAR", "Defeated in combat by §eBob", "max health 20.0");
        out = run("lifecore unban Alice", "join Alice", "kill Alice Bob", "info Alice");
        has(out, "[Alice] kicked:", "max health 20.0");
        assertFalse(out.contains("dropped"), out);
        assertFalse(run("lifecore unban Alice", "join Alice", "lifecore banpvp off", "kill Alice Bob").contains("kicked"));
    }

    /**
     * A death with no killer is banned with the reason Alice died, the death message the server
     * builds. After naturaldeath off, the next death passes.
     */
    @Test
    void naturalDeathBansOnlyWhileOn() throws IOException {
        has(edit("env-protection-enabled: true", "env-protection-enabled: false", "join Alice", "kill Alice"), "[Alice] kicked: §4§lYOU HAVE BEEN BANNED!\n\n§cReason: §fAlice died");
        assertFalse(run("lifecore unban Alice", "join Alice", "lifecore naturaldeath off", "kill Alice").contains("kicked"));
    }
}
