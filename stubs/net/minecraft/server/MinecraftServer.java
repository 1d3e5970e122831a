// Stand-in for the Minecraft server with Fabric Loader: loads the mod named by fabric.mod.json, fires its events,
// and takes console lines (join, leave, attack, tick, or a command) from standard input.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_7923;

/**
 * Drives the mod from standard input: the constructor does the loader's startup, and each console
 * line becomes a player joining or leaving, an attack, a run of ticks or a command. Unlike the
 * real server, which ticks continuously, end-of-tick events fire here only on a "tick N" line,
 * fifty milliseconds apart.
 */
public class MinecraftServer {
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_3324 playerManager = new class_3324();
    private final class_1937 world = new class_1937(false);

    /** Does Fabric's part: creates each `main` entrypoint of fabric.mod.json, initializes it, registers commands. */
    public MinecraftServer() throws Exception {
        JsonObject mod;
        try (Reader reader = new InputStreamReader(
                MinecraftServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
        }
        // Passes null for the command registry access, where Fabric hands registering callbacks a
        // real one.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.field_25421);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /** Runs one console line; a command runs at permission level 4, and its error is printed. */
    public void run(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> playerManager.method_14571().add(new class_3222(
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)), words[1]));
                case "leave" -> {
                    class_3222 player = player(words[1]);
                    playerManager.method_14571().remove(player);
                    ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this);
                }
                case "attack" -> {
                    class_3222 player = player(words[1]);
                    player.setMainHandStack(new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(words[2]))));
                    class_1309 target = new class_1309(UUID.randomUUID(), "Target");
                    if (AttackEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, target, null)
                            == class_1269.field_5811) {
                        ServerLivingEntityEvents.ALLOW_DAMAGE.invoker()
                            .allowDamage(target, new class_1282(player), Float.parseFloat(words[3]));
                    }
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        Thread.sleep(50);
                        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
                    }
                }
                default -> dispatcher.execute(line.trim().replaceFirst("^/", ""), new class_2168(this, 4));
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    private class_3222 player(String name) {
        class_3222 player = playerManager.method_14566(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        MinecraftServer server = new MinecraftServer();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (!line.isBlank()) server.run(line);
        }
    }
}
