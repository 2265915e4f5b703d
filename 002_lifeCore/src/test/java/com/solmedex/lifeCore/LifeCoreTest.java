/*
 * Runs each LifeCore feature through console lines and checks the printed text, the saved config
 * and the lengths of timers and bans. Calls within a test share server state, and edit changes a
 * config value before its lines run. Times from left and until are in milliseconds and allow 3000
 * ms of slack. The storage test compares the whole output from the first message to Alice, so the
 * order of its lines matters as well as their content.
 */
package com.solmedex.lifeCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.bukkit.ServerConsole;
import org.junit.jupiter.api.Test;

/** Each job of 002 from the stand-in server's console, as a user runs it. */
class LifeCoreTest extends ServerConsole {
    /**
     * The console must show the start-up log line, the recipe keys lifecore:mace and
     * lifecore:heart, Alice's action bar after one tick and the safety status. The config on disk
     * must equal the bundled config.yml exactly.
     */
    @Test
    void startWritesConfigLogsAndRegistersAll() throws IOException {
        String out = run("recipes", "join Alice", "tick", "lifecore safety");
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), config());
        has(out, "[LifeCore] LifeCore 16 - Wind Burst & Iron Block Update Ready.", "lifecore:heart_fragment", "lifecore:mace", "lifecore:heart",
                "[Alice] action bar:", "Safety Status");
    }

    /**
     * togglebans on 3m is given while bans are already on, yet the safety view still shows a
     * timer, 0h 2m, because a few seconds pass before it is read. The newline right after Natural:
     * ON shows that no timer text follows it. The player view, pvpsafety, leaves out Global Bans.
     */
    @Test
    void safetyStatusShowsFlagsAndPendingTimers() {
        String out = run("lifecore banpvp off 2h", "lifecore togglebans on 3m", "join Alice", "as Alice lifecore pvpsafety");
        has(out, "[Alice] §7PvP Bans: §cOFF §e(1h 59m");
        assertFalse(out.contains("Global Bans"), out);
        has(run("lifecore safety"), "§7PvP Bans: §cOFF §e(", "§7Global Bans: §aON §e(0h 2m", "§7Natural: §aON\n");
    }

    /**
     * The first tick falls inside the one-second timer, so natural death stays off. After 1100 ms,
     * the next tick turns it back on and resets natural-timer-end to 0. bans-active was set with
     * no time and stays false.
     */
    @Test
    void toggleIsSavedAndTimedToggleFlipsBack() throws Exception {
        has(run("lifecore togglebans off", "lifecore naturaldeath off 1s"), "§7BANS set to: §cOFF", "§7NATURAL set to: §cOFF");
        has(config(), "bans-active: false", "natural-death-active: false");
        run("tick");
        Thread.sleep(1100);
        assertFalse(config().contains("natural-death-active: true"));
        run("tick");
        has(config(), "bans-active: false", "natural-death-active: true", "natural-timer-end: 0");
    }

    /**
     * The suffixes h, m and s scale to hours, minutes and seconds, so 90s is 90000 ms. For 2d and
     * soon there is no time left to show, and after 40 ticks the config shows PvP bans on again
     * with the timer end at 0. So a time that cannot be read acts as a timer that is already over.
     */
    @Test
    void parseTimeSuffixesAndFallback() throws IOException {
        assertEquals(3 * 3600000L, left(run("lifecore banpvp on 3h", "lifecore pvpsafety")), 3000);
        assertEquals(5 * 60000L, left(run("lifecore banpvp on 5m", "lifecore pvpsafety")), 3000);
        assertEquals(90000L, left(run("lifecore banpvp on 90s", "lifecore pvpsafety")), 3000);
        for (String time : new String[] {"2d", "soon"}) {
            assertFalse(run("lifecore banpvp off " + time, "lifecore pvpsafety").contains("left"));
            run("tick 40");
            has(config(), "pvp-bans-active: true", "pvp-timer-end: 0");
        }
    }

    /**
     * The mace's lore has four lines, one of them empty. Slot order follows the order of the
     * commands.
     */
    @Test
    void giveItems() {
        has(run("join Alice", "op Alice", "as Alice lifecore givemace", "as Alice lifecore giveheart", "info Alice"),
                "0: 1x MACE name=§4§lHeart Breaker lore=[§7A weapon of pure destruction., §cResets victims to 5 hearts., , §4§lELIMINATOR ARTIFACT] model-data=8521235 "
                        + "enchants={WIND_BURST=10, DENSITY=5, UNBREAKING=255} tags={lifecore:lifecore_mace=1}",
                "1: 1x NETHER_STAR name=§c§lExtra Heart tags={lifecore:is_life_heart=1}");
    }

    @Test
    void adminSubcommandsAnswerNobodyWithoutPermission() throws IOException {
        run("join Alice");
        assertEquals("", run("as Alice lifecore togglebans off", "as Alice lifecore givemace"));
        has(run("info Alice"), "inventory []");
        has(config(), "bans-active: true");
    }

    /**
     * After the prefix text &4LifeCore is changed to &4LC, the reload reply uses §8[§4LC§8], so
     * the prefix is read again on reload. A bare lifecore shows Alice a usage line.
     */
    @Test
    void reloadAndUsage() throws IOException {
        has(edit("&4LifeCore", "&4LC"), "§8[§4LC§8] §aConfig Reloaded!");
        has(run("join Alice", "as Alice lifecore"), "[Alice] /lifecore <safety|pvpsafety|reload|");
    }

    @Test
    void recipesInCode() {
        has(run("recipes"),
                "lifecore:heart_fragment [DID, IGI, DID] {D=DIAMOND, I=IRON_BLOCK, G=GOLDEN_APPLE} -> 1x BOOK name=§6§lPart of Heart",
                "lifecore:mace [DHD, HBH, DHD] {D=DIAMOND_BLOCK, H=HEAVY_CORE, B=BEDROCK} -> 1x MACE name=§4§lHeart Breaker",
                "lifecore:heart [FFF, FFF, FFF] {F=ExactChoice[item=1x BOOK name=§6§lPart of Heart tags={}]} -> 1x NETHER_STAR name=§c§lExtra Heart");
    }

    /**
     * Using the heart raises max health from 20.0 to 22.0. Withdrawing brings it back to 20.0 and
     * returns the star. At 20.0, a second withdraw is refused with a message, and the console gets
     * nothing.
     */
    @Test
    void useAndWithdrawHeart() {
        has(run("join Alice", "op Alice", "as Alice lifecore giveheart", "use Alice", "info Alice"),
                "[Alice] §8[§4LifeCore§8] §aExtra heart applied!", "[Alice] sound: ENTITY_PLAYER_LEVELUP", "max health 22.0", "inventory []");
        has(run("as Alice withdrawheart", "info Alice"), "[Alice] §8[§4LifeCore§8] §7Withdrew 1 heart.", "max health 20.0", "0: 1x NETHER_STAR");
        has(run("as Alice withdrawheart"), "§cYou cannot withdraw your default hearts!");
        assertEquals("", run("withdrawheart"));
        has(run("info Alice"), "max health 20.0, list name Alice, effects {}, inventory [0: 1x NETHER_STAR");
    }

    /**
     * A fresh join gets the full 5 hours, 18000000 ms.
     */
    @Test
    void safetyCountdown() {
        String out = run("join Alice", "tick");
        has(out, "[Alice] action bar: §eSafety Remaining: §b");
        assertEquals(5 * 3600000L, left(out), 3000);
    }

    @Test
    void maceHolderMarked() {
        has(run("join Alice", "op Alice", "as Alice lifecore givemace", "tick", "info Alice"),
                "[Alice] list name: §4§lAlice §8[§4§l⚠§8]", "effects {GLOWING=");
        has(run("hold Alice 1", "tick", "tick 40", "info Alice"), "[Alice] list name: Alice", "list name Alice, effects {}");
    }

    /**
     * The whole output is compared, newlines included, so the eight subcommands must come in this
     * order. banpvp must complete to an empty list rather than to nothing, or the names of online
     * players would appear instead.
     */
    @Test
    void tabCompletion() {
        has(run("join Alice", "tab lifecore", "tab lifecore banpvp"),
                "[reload, giveheart, givemace, togglebans, naturaldeath, banpvp, safety, pvpsafety]\n[]\n");
    }

    /**
     * With the mace in hand, clicking in a chest is cancelled with a message. Clicks in the player
     * inventory, in a crafting grid and in a chest's result slot are allowed. With the empty slot
     * 1 held, the chest click is allowed. Pressing number key 0, which holds the mace, over a
     * chest slot is cancelled again.
     */
    @Test
    void maceRefusesStorage() {
        String out = run("join Alice", "op Alice", "as Alice lifecore givemace", "click Alice CHEST", "click Alice PLAYER", "click Alice CRAFTING",
                "click Alice CHEST RESULT", "hold Alice 1", "click Alice CHEST", "click Alice CHEST CONTAINER 0");
        assertEquals("[Alice] §8[§4LifeCore§8] §cThe Heart Breaker refuses to be stored!\nclick cancelled\n"
                + "click allowed\nclick allowed\nclick allowed\nclick allowed\n"
                + "[Alice] §8[§4LifeCore§8] §cThe Heart Breaker refuses to be stored!\nclick cancelled\n", out.substring(out.indexOf("[Alice]")));
    }

    /**
     * A grace-period death gets the 5-hour protection message and no kick. With
     * env-protection-enabled set to false, the death kicks with Natural Death!. Once bans are off,
     * Bob's death does not kick.
     */
    @Test
    void deathInGracePeriodAndWithBansOff() throws IOException {
        String out = run("join Alice", "kill Alice");
        has(out, "[Alice] §8[§4LifeCore§8] §aYou are protected by the 5-hour new player grace period!");
        assertFalse(out.contains("kicked"));
        has(edit("env-protection-enabled: true", "env-protection-enabled: false", "kill Alice"), "[Alice] kicked: §cNatural Death!");
        assertFalse(run("join Bob", "lifecore togglebans off", "kill Bob").contains("kicked"));
    }

    /**
     * With ban-duration-hours at 0, the mace-reset ban expires at once, so until reads 0. After 10
     * ms Alice can join again without an unban. Her second mace death gives the permanent
     * ELIMINATED ban, and her max health is reset to 10.0.
     */
    @Test
    void maceKillResetsToTenThenEliminates() throws Exception {
        edit("env-protection-enabled: true", "env-protection-enabled: false");
        String out = edit("ban-duration-hours: 24", "ban-duration-hours: 0",
                "join Alice", "join Bob", "op Bob", "as Bob lifecore givemace", "kill Alice Bob", "info Alice", "banlist");
        has(out, "[Alice] kicked: §cMace Reset!", "max health 10.0");
        assertEquals(0, until(out), 3000);
        Thread.sleep(10);
        has(run("join Alice", "kill Alice Bob", "banlist"), "Alice joined", "[Alice] kicked: §4§lELIMINATED", "Alice | §4§lELIMINATED | never | LifeCore");
    }

    /**
     * Alice, at 22.0, drops her extra star and falls back to 20.0. Carl has no extra heart, so he
     * drops a Part of Heart book instead and gets a 24-hour PvP Death ban. Dan, killed after
     * banpvp off, is not kicked.
     */
    @Test
    void playerKillTakesAHeartOrDropsAFragment() throws IOException {
        String out = edit("env-protection-enabled: true", "env-protection-enabled: false",
                "join Alice", "join Bob", "join Carl", "op Alice", "as Alice lifecore giveheart", "use Alice", "kill Alice Bob", "kill Carl Bob", "info Alice", "banlist");
        has(out, "[world] dropped near Alice: 1x NETHER_STAR", "[world] dropped near Carl: 1x BOOK name=§6§lPart of Heart", "max health 20.0",
                "[Carl] kicked: §cPvP Death!");
        assertEquals(24 * 3600000L, until(out), 3000);
        assertFalse(run("join Dan", "lifecore banpvp off", "kill Dan Bob").contains("kicked"));
    }

    /**
     * A death with no killer kicks with Natural Death! only while natural-death bans are on.
     */
    @Test
    void naturalDeathBansOnlyWhileOn() throws IOException {
        has(edit("env-protection-enabled: true", "env-protection-enabled: false", "join Alice", "kill Alice"), "[Alice] kicked: §cNatural Death!");
        assertFalse(run("join Bob", "lifecore naturaldeath off", "kill Bob").contains("kicked"));
    }
}
