/*
 * Keeps per-item cooldown seconds, a set of exempt player strings and damage-scaling settings,
 * stored as pretty-printed JSON in ixrilor.json in the Fabric config directory. A shared instance
 * is created on first access and loads the file then; if the file is absent, built-in defaults are
 * written out. Every mutator changes memory and then rewrites the whole file through save, which
 * serializes a holder class mirroring the three fields. The map and set getters return copies,
 * while the damage-scaling object is handed out live.
 */
package com.ixrilor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CooldownConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("IxriLor");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("ixrilor.json");

    /**
     * Stays null until the first getInstance call.
     */
    private static CooldownConfig instance;

    private Map<String, Double> cooldowns = new HashMap<>();
    private Set<String> exemptPlayers = new HashSet<>();
    private DamageScaling damageScaling = new DamageScaling();

    public static class DamageScaling {
        public boolean enabled = true;
        public double secondsPerDamagePoint = 0.15;
        public double maxMultiplier = 3.0;
    }

    public static CooldownConfig getInstance() {
        // A failed load still leaves an instance with empty settings, and later calls never try
        // loading again.
        if (instance == null) {
            instance = new CooldownConfig();
            instance.load();
        }
        return instance;
    }

    /** Returns false when the file can't be read or parsed; the settings are then empty. */
    public boolean load() {
        // A missing file counts as success: defaults are installed and written, even if that write
        // fails, since save only logs.
        if (!Files.exists(CONFIG_PATH)) {
            LOGGER.info("[IxriLor] No config found, creating default config.");
            createDefault();
            return true;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            ConfigData data = GSON.fromJson(reader, ConfigData.class);
            // Gson yields null for an empty file. Each absent field is then replaced on its own,
            // so a partial file keeps the keys it does have.
            if (data == null) data = new ConfigData();
            this.cooldowns = data.cooldowns != null ? data.cooldowns : new HashMap<>();
            this.exemptPlayers = data.exemptPlayers != null ? data.exemptPlayers : new HashSet<>();
            this.damageScaling = data.damageScaling != null ? data.damageScaling : new DamageScaling();
            LOGGER.info("[IxriLor] Loaded {} cooldown(s), {} exempt player(s). Damage scaling: {}",
                    cooldowns.size(), exemptPlayers.size(), damageScaling.enabled ? "on" : "off");
            return true;
        } catch (IOException | JsonParseException e) {
            LOGGER.error("[IxriLor] Failed to load config: {}", e.getMessage());
            this.cooldowns = new HashMap<>();
            this.exemptPlayers = new HashSet<>();
            this.damageScaling = new DamageScaling();
            return false;
        }
    }

    public void save() {
        // The default open options truncate, so each call replaces the file's entire contents.
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            ConfigData data = new ConfigData();
            data.cooldowns = cooldowns;
            data.exemptPlayers = exemptPlayers;
            data.damageScaling = damageScaling;
            GSON.toJson(data, writer);
        } catch (IOException e) {
            LOGGER.error("[IxriLor] Failed to save config: {}", e.getMessage());
        }
    }

    private void createDefault() {
        cooldowns = new HashMap<>();
        cooldowns.put("minecraft:mace", 5.0);
        cooldowns.put("minecraft:crossbow", 1.5);
        cooldowns.put("minecraft:trident", 3.0);
        exemptPlayers = new HashSet<>();
        damageScaling = new DamageScaling();
        save();
    }

    // Cooldown management
    public double getCooldown(String itemId) {
        // -1.0 marks an item with no entry, so it is distinct from a configured 0.0.
        return cooldowns.getOrDefault(itemId, -1.0);
    }

    public void setCooldown(String itemId, double seconds) {
        // Any value, including zero or negative, is stored as given.
        cooldowns.put(itemId, seconds);
        save();
    }

    public void removeCooldown(String itemId) {
        cooldowns.remove(itemId);
        save();
    }

    public Map<String, Double> getAllCooldowns() {
        return new HashMap<>(cooldowns);
    }

    // Exemption management
    public boolean isExempt(String uuid) {
        return exemptPlayers.contains(uuid);
    }

    public void addExempt(String uuid) {
        exemptPlayers.add(uuid);
        save();
    }

    public void removeExempt(String uuid) {
        exemptPlayers.remove(uuid);
        save();
    }

    public Set<String> getExemptPlayers() {
        return new HashSet<>(exemptPlayers);
    }

    // Damage scaling
    public DamageScaling getDamageScaling() { return damageScaling; }
    public void setDamageScalingEnabled(boolean enabled) { damageScaling.enabled = enabled; save(); }
    public void setDamageScalingFactor(double seconds) { damageScaling.secondsPerDamagePoint = seconds; save(); }
    public void setDamageScalingMaxMultiplier(double max) { damageScaling.maxMultiplier = max; save(); }

    /**
     * Fields may all be null after parsing; load substitutes defaults for each.
     */
    private static class ConfigData {
        Map<String, Double> cooldowns;
        Set<String> exemptPlayers;
        DamageScaling damageScaling;
    }
}
