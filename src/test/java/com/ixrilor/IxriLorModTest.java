/*
 * Drives the cooldown mod end to end through a MinecraftServer. It feeds the server console lines
 * and checks three things: what they print, what lands in config/ixrilor.json and what
 * CooldownTracker holds. One server is built for the whole class, after the config file is
 * deleted, so the file read right after start is what the mod wrote at startup. Before every test
 * the file is deleted again and CooldownConfig reloads. Players joined by one test stay on the
 * shared server, so each test joins a name of its own. Output is caught by swapping System.out,
 * and hit fires the attack and damage events directly when a test needs a client world, another
 * target or a delay.
 */
package com.ixrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrilor.config.CooldownConfig;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the mod on the stand-in server, as its console does. */
class IxriLorModTest {
    /**
     * Relative path, resolved against the working directory: the same config/ folder that
     * FabricLoader.getConfigDir creates.
     */
    private static final Path CONFIG = Path.of("config", "ixrilor.json");
    private static MinecraftServer server;
    private static String configAtStart;

    @BeforeAll
    static void start() throws Exception {
        // Deleted first so the read below sees only what startup wrote; readString throws if
        // startup wrote no file, and then every test in the class fails.
        Files.deleteIfExists(CONFIG);
        server = new MinecraftServer();
        configAtStart = Files.readString(CONFIG);
    }

    @BeforeEach
    void defaults() throws Exception {
        // Dropping the file before load means settings one test saved, such as an exemption or a
        // scaling factor, are not read back by the next test.
        Files.deleteIfExists(CONFIG);
        CooldownConfig.getInstance().load();
    }

    /**
     * Lets lambdas throw checked exceptions, which Runnable forbids, so actions can call
     * server.run or Thread.sleep.
     */
    private interface Action {
        void run() throws Exception;
    }

    /** Returns what the action printed. */
    private static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush and UTF-8 on both the writing and the decoding side keep characters such as →
        // and ⚔ intact in the returned string.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally so an assertion failing inside the action does not leave later
            // output captured.
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Runs console lines and returns what they printed. */
    private static String run(String... lines) throws Exception {
        return printed(() -> {
            // Lines run in order on the one shared server, and the result is all their output
            // joined.
            for (String line : lines) server.run(line);
        });
    }

    private static class_3222 player(String name) {
        // Null when no online player has that name, so call it only after the test's join line.
        return server.method_3760().method_14566(name);
    }

    private static class_1309 target() {
        // A fresh random UUID on each call, so two calls give two distinct entities.
        return new class_1309(UUID.randomUUID(), "Target");
    }

    /** Fires the attack with a mace, then after the delay the damage event, as the host does. */
    private static boolean hit(class_3222 player, class_1937 world, class_1309 target, class_1309 damaged, long delay)
            throws InterruptedException {
        // The fixed 6 damage below matches the console case "attack X mace 6", so a scaled
        // cooldown from this helper would show as 118 ticks.
        player.setMainHandStack(new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654("mace"))));
        // The attacked entity and the damaged one are separate parameters, so a test can damage
        // something other than what was attacked.
        AttackEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, target, null);
        // Delay in milliseconds between the attack event and the damage event.
        Thread.sleep(delay);
        // False if any ALLOW_DAMAGE listener vetoes; the damage source's attacker is the player.
        return ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(damaged, new class_1282(player), 6f);
    }

    @Test
    void startWritesDefaultConfigAndRegistersCommand() throws Exception {
        // Defaults as they were written at startup, before any test's load ran.
        assertTrue(configAtStart.contains("\"minecraft:mace\": 5.0"));
        assertTrue(configAtStart.contains("\"minecraft:crossbow\": 1.5"));
        assertTrue(configAtStart.contains("\"minecraft:trident\": 3.0"));
        assertTrue(configAtStart.contains("\"secondsPerDamagePoint\": 0.15"));
        assertTrue(configAtStart.contains("\"maxMultiplier\": 3.0"));
        // Answers only if startup also registered the weaponcooldown command.
        assertTrue(run("weaponcooldown list").contains("minecraft:trident → 3.0s"));
    }

    @Test
    void attackAppliesBaseCooldown() throws Exception {
        // Base only: 5.0 s × 20 ticks a second = 100 ticks for 0 damage.
        String out = run("join attacker", "attack attacker mace 0");
        assertTrue(out.contains("[attacker] cooldown minecraft:mace 100 ticks"), out);
        assertTrue(CooldownTracker.getActiveCooldowns(player("attacker").method_5667()).containsKey("minecraft:mace"));
    }

    @Test
    void attackIgnoresEmptyHandUnsetItemExemptPlayerAndClientWorld() throws Exception {
        // air makes an empty stack and stick has no cooldown entry, so neither prints anything.
        assertEquals("", run("join idle", "attack idle air 6", "attack idle stick 6"));
        class_1309 target = target();
        // A client-side world (true) must leave the tracker empty.
        hit(player("idle"), new class_1937(true), target, target, 0);
        assertTrue(CooldownTracker.getActiveCooldowns(player("idle").method_5667()).isEmpty());
        run("weaponcooldown exempt add idle");
        // The exemption message came from the earlier run, so this output holds only the attack's
        // result, which must have no cooldown line.
        assertFalse(run("attack idle mace 6").contains("cooldown"));
    }

    @Test
    void damageScalesCooldownUpToTheCap() throws Exception {
        // 118 ticks matches the 5.0 s base plus 6 × 0.15 s = 0.9 s, giving 5.9 s × 20.
        assertTrue(run("join scaler", "attack scaler mace 6").contains("[scaler] cooldown minecraft:mace 118 ticks"));
        // 100 damage would add 15 s, for 20 s in all; the 3.0 cap holds it to 5.0 × 3 = 15 s = 300
        // ticks.
        assertTrue(run("attack scaler mace 100").contains("[scaler] cooldown minecraft:mace 300 ticks"));
        run("weaponcooldown scaling enable false");
        // With scaling off, the same hit must not reach 118.
        assertFalse(run("attack scaler mace 6").contains("118"));
    }

    @Test
    void damageOnAnotherTargetOrAfter500msIsNotScaled() throws Exception {
        run("join missed");
        class_3222 player = player("missed");
        class_1309 target = target();
        String out = printed(() -> {
            // Attacks one new entity and damages another with no delay; the damage is still
            // allowed but must not be scaled.
            assertTrue(hit(player, new class_1937(false), target(), target(), 0));
            // Same entity, but 600 ms later, past the 500 ms window.
            assertTrue(hit(player, new class_1937(false), target, target, 600));
        });
        // Neither case may print the 118 ticks that a scaled 6-damage mace hit gets.
        assertFalse(out.contains("118"), out);
    }

    @Test
    void actionBarShowsLongestCooldownFirst() throws Exception {
        // Crossbow is used first and is shorter (1.5 s against 5.0 s), so Mace leading the bar
        // shows sorting by remaining time, not by order of use.
        String out = run("join viewer", "attack viewer crossbow 0", "attack viewer mace 0", "tick 10");
        // (?s) lets .* cross the other printed lines; each value allows one digit before the
        // point, and the parts are split by two spaces, a bar and two spaces.
        assertTrue(out.matches("(?s).*\\[viewer action bar] ⚔ Mace: \\d\\.\\ds {2}\\| {2}Crossbow: \\d\\.\\ds\n.*"), out);
    }

    @Test
    void leavingDropsTrackedCooldowns() throws Exception {
        run("join leaver", "attack leaver mace 1");
        // Read before leave runs, since player() finds only online players.
        UUID uuid = player("leaver").method_5667();
        run("leave leaver");
        assertTrue(CooldownTracker.getActiveCooldowns(uuid).isEmpty());
    }

    @Test
    void itemCommandsChangeAndSaveCooldowns() throws Exception {
        // The short id iron_sword is stored as minecraft:iron_sword, and the value 2 is written as
        // 2.0.
        run("weaponcooldown set iron_sword 2");
        assertTrue(Files.readString(CONFIG).contains("\"minecraft:iron_sword\": 2.0"));
        assertTrue(run("weaponcooldown get iron_sword").contains("Cooldown for minecraft:iron_sword is 2.0s"));
        assertTrue(run("weaponcooldown list").contains("minecraft:iron_sword → 2.0s"));
        // A leading slash and a full id are accepted too.
        run("/weaponcooldown remove minecraft:iron_sword");
        assertFalse(Files.readString(CONFIG).contains("iron_sword"));
        // An out-of-range value comes back as printed text starting with "Error: " instead of as
        // an exception from run.
        assertTrue(run("weaponcooldown set mace 500").startsWith("Error: "));
        // Calling the dispatcher directly with a permission level 0 source throws, so the command
        // is refused to that source.
        assertThrows(CommandSyntaxException.class,
            () -> server.dispatcher.execute("weaponcooldown list", new class_2168(server, 0)));
    }

    @Test
    void reloadReadsFileEditedByHand() throws Exception {
        // The file holds only a stick entry; after reload mace has no custom cooldown, so reload
        // replaces the defaults rather than merging into them.
        Files.writeString(CONFIG, "{\"cooldowns\": {\"minecraft:stick\": 1.0}}");
        run("weaponcooldown reload");
        assertTrue(run("weaponcooldown get stick").contains("is 1.0s"));
        assertTrue(run("weaponcooldown get mace").contains("No custom cooldown"));
        // The trailing comma and the missing closing brace make the JSON invalid.
        Files.writeString(CONFIG, "{\"cooldowns\": {\"minecraft:stick\": 1.0,}");
        assertTrue(run("weaponcooldown reload").contains("Config could not be loaded"));
        // After a failed load the stick entry is gone too, not kept from the previous load.
        assertTrue(run("weaponcooldown get stick").contains("No custom cooldown"));
    }

    @Test
    void scalingCommandsChangeAndSaveSettings() throws Exception {
        // maxmultiplier 4 is saved as 4.0.
        run("weaponcooldown scaling enable false", "weaponcooldown scaling factor 0.5",
            "weaponcooldown scaling maxmultiplier 4");
        String config = Files.readString(CONFIG);
        assertTrue(config.contains("\"enabled\": false") && config.contains("\"secondsPerDamagePoint\": 0.5")
            && config.contains("\"maxMultiplier\": 4.0"), config);
        // With no subcommand, scaling prints the current settings.
        String out = run("weaponcooldown scaling");
        assertTrue(out.contains("enabled: false") && out.contains("factor: 0.5s") && out.contains("maxMultiplier: 4.0x"));
    }

    @Test
    void exemptCommandsSaveAndTellThePlayer() throws Exception {
        // The UUID the test expects join to give: name-based from "OfflinePlayer:exempted", as
        // offline-mode servers derive it.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:exempted".getBytes(StandardCharsets.UTF_8)).toString();
        // Exempting an online player also messages that player.
        assertTrue(run("join exempted", "weaponcooldown exempt add exempted")
            .contains("[exempted] [IxriLor] You are now exempt from weapon cooldowns."));
        assertTrue(Files.readString(CONFIG).contains(uuid));
        assertTrue(run("weaponcooldown exempt list").contains(uuid));
        assertTrue(run("weaponcooldown exempt remove exempted").contains("[exempted] [IxriLor] Your cooldown exemption"));
        // Removal also takes the UUID out of the saved file.
        assertFalse(Files.readString(CONFIG).contains(uuid));
    }
}
