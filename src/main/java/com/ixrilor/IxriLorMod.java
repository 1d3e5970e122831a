package com.ixrilor;

import com.ixrilor.command.CooldownCommand;
import com.ixrilor.config.CooldownConfig;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IxriLorMod implements ModInitializer {

    public static final String MOD_ID = "ixrilor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private int tickCounter = 0;

    @Override
    public void onInitialize() {
        LOGGER.info("[IxriLor] Initializing Weapon Cooldowns mod...");

        // Load config first
        CooldownConfig.getInstance();

        // Register commands
        CommandRegistrationCallback.EVENT.register(CooldownCommand::register);

        // Register attack event
        registerAttackEvent();

        // Register damage scaling event
        registerDamageScalingEvent();

        // Register tick event for action bar display
        registerTickEvent();

        // Drop a player's tracked cooldowns when they disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> CooldownTracker.cleanup(handler.field_14140.method_5667()));

        LOGGER.info("[IxriLor] Ready! Config: config/ixrilor.json");
    }

    /**
     * Intercept player attacks on entities:
     * - Apply base cooldown instantly for the held item
     * - Store pending attack for damage scaling
     */
    private void registerAttackEvent() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Every return in this handler gives the same result, so it only records cooldowns and
            // never changes how the attack proceeds.
            if (world.method_8608()) return class_1269.field_5811;
            if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;

            // Check exemption
            String uuid = serverPlayer.method_5845();
            // The exemption is keyed by the same method_5845 string that the exempt command
            // stores.
            if (CooldownConfig.getInstance().isExempt(uuid)) return class_1269.field_5811;

            class_1799 heldItem = serverPlayer.method_6047();
            if (heldItem.method_7960()) return class_1269.field_5811;

            // Get item registry key
            String itemKey = class_7923.field_41178.method_10221(heldItem.method_7909()).toString();

            // Get configured cooldown
            double baseSeconds = CooldownConfig.getInstance().getCooldown(itemKey);
            // getCooldown reports an unconfigured item with a negative value, and the set command
            // allows 0; both skip tracking. The base cooldown is applied before it is known
            // whether the hit lands.
            if (baseSeconds <= 0) return class_1269.field_5811;

            // Apply base cooldown immediately
            applyAndTrackCooldown(serverPlayer, heldItem.method_7909(), itemKey, baseSeconds);

            // Mark pending for damage-based scaling (consumed in ALLOW_DAMAGE if the hit lands)
            if (CooldownConfig.getInstance().getDamageScaling().enabled) {
                // The entity id lets the damage hook tell this target's damage apart from other
                // damage caused by the same player.
                CooldownTracker.setPending(serverPlayer.method_5667(), itemKey, baseSeconds, entity.method_5628());
            }

            return class_1269.field_5811;
        });
    }

    /**
     * Hook into ALLOW_DAMAGE on all living entities.
     * If the source is a player with a pending attack targeting this entity,
     * apply an extra cooldown proportional to damage dealt.
     */
    private void registerDamageScalingEvent() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(source.method_5529() instanceof class_3222 attacker)) return true;

            CooldownConfig.DamageScaling scalingConfig = CooldownConfig.getInstance().getDamageScaling();
            if (!scalingConfig.enabled) return true;

            UUID attackerUuid = attacker.method_5667();
            CooldownTracker.PendingAttack pending = CooldownTracker.getPending(attackerUuid);
            // A pending entry older than 500 ms comes back null, so late damage gets only the base
            // cooldown. A hit on a different entity returns below without clearing the entry,
            // which can still match later within the window.
            if (pending == null) return true;

            // Verify the pending attack targeted this entity
            if (pending.targetEntityId() != entity.method_5628()) return true;

            // Clear pending regardless (one-shot)
            CooldownTracker.clearPending(attackerUuid);

            // Scaling stacks on top of the already-applied base cooldown:
            // final = base + (damage * secondsPerDamagePoint), capped at base * maxMultiplier
            double scaledSeconds = pending.baseSeconds()
                + (amount * scalingConfig.secondsPerDamagePoint);

            // Cap at base * maxMultiplier
            double maxSeconds = pending.baseSeconds() * scalingConfig.maxMultiplier;
            // Example: base 1.0 s, factor 0.1 and 8 damage give 1.8 s. With maxMultiplier 1.5 the
            // cap is 1.5 s. A multiplier below 1 puts the cap under base, and then the check below
            // leaves the base cooldown alone.
            scaledSeconds = Math.min(scaledSeconds, maxSeconds);

            // Only reapply if scaled value is higher than base
            if (scaledSeconds > pending.baseSeconds()) {
                // The item is looked up again from the stored key rather than taken from the hand.
                // If the player switches items before the damage arrives, the weapon that swung is
                // still the one extended.
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(pending.itemKey()));
                // The new end time counts from this moment, not from the swing. It replaces the
                // base entry in both the native cooldown and the tracker, so the total is about
                // the swing-to-hit delay plus scaledSeconds.
                applyAndTrackCooldown(attacker, item, pending.itemKey(), scaledSeconds);
                LOGGER.debug("[IxriLor] Damage scaling: {}dmg on {} → {}s cooldown (base {}s)",
                    String.format("%.1f", amount), pending.itemKey(),
                    String.format("%.1f", scaledSeconds), pending.baseSeconds());
            }

            return true; // Don't cancel damage
        });
    }

    private void registerTickEvent() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Java's remainder keeps the sign but still hits zero on every tenth value. The
            // cadence therefore holds past int overflow, except for one longer gap at the wrap.
            tickCounter++;
            // Update action bar every 10 ticks (0.5 seconds)
            if (tickCounter % 10 != 0) return;

            for (class_3222 player : server.method_3760().method_14571()) {
                sendActionBar(player);
            }
        });
    }

    /**
     * Apply cooldown via Minecraft's native ItemCooldownManager AND track it
     * in our own map so we can display it in the action bar.
     */
    private static void applyAndTrackCooldown(class_3222 player, class_1792 item, String itemKey, double seconds) {
        // This uses 20 ticks per second, so 1.25 s gives 25 ticks. Anything under 0.025 s rounds
        // to 0 ticks, while the tracker still records it in milliseconds.
        int ticks = (int) Math.round(seconds * 20);
        player.method_7357().method_7906(item, ticks);
        CooldownTracker.applyCooldown(player.method_5667(), itemKey, seconds);
    }

    /**
     * Build action bar text from active cooldowns and send to player.
     */
    private static void sendActionBar(class_3222 player) {
        Map<String, Long> cooldowns = CooldownTracker.getActiveCooldowns(player.method_5667());
        if (cooldowns.isEmpty()) return;

        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();

        // Sort by longest remaining time
        cooldowns.entrySet().stream()
            .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
            .forEach(entry -> {
                double remaining = (entry.getValue() - now) / 1000.0;
                // now was read after the purge, so an entry can run out in between. Such an entry
                // is skipped here, and the empty check after the loop avoids sending a blank bar.
                if (remaining <= 0) return;
                if (!sb.isEmpty()) sb.append("  |  ");
                String displayName = formatItemName(entry.getKey());
                sb.append(displayName).append(": ").append(String.format("%.1f", remaining)).append("s");
            });

        if (sb.isEmpty()) return;

        player.method_7353(
            class_2561.method_43470("⚔ " + sb).method_27692(class_124.field_1054),
            true // action bar
        );
    }

    private static String formatItemName(String itemKey) {
        // "minecraft:iron_sword" → "Iron Sword"
        String name = itemKey.contains(":") ? itemKey.split(":")[1] : itemKey;
        // name holds only the text between the first and second colon, so "a:b:c" is shown as "B".
        String[] words = name.split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!sb.isEmpty()) sb.append(" ");
            // Consecutive underscores give an empty word, which still adds a separating space, so
            // "a__b" becomes "A  B".
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)));
                sb.append(word.substring(1));
            }
        }
        return sb.toString();
    }
}
