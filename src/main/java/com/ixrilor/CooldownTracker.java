/*
 * Keeps per-player, per-item cooldown end times in epoch milliseconds, plus at most one
 * short-lived pending attack per player, all in static concurrent maps shared by every caller.
 * Attack handling calls applyCooldown and setPending. Damage handling reads the pending entry with
 * getPending and then calls clearPending. The action bar reads getActiveCooldowns, which also
 * prunes expired entries.
 */
package com.ixrilor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CooldownTracker {

    public record PendingAttack(String itemKey, double baseSeconds, int targetEntityId, long timestamp) {}

    private static final Map<UUID, Map<String, Long>> activeCooldowns = new ConcurrentHashMap<>();
    private static final Map<UUID, PendingAttack> pendingAttacks = new ConcurrentHashMap<>();

    public static void applyCooldown(UUID playerUuid, String itemKey, double seconds) {
        // Fractional seconds truncate to whole milliseconds, so 1.2345 s gives 1234 ms; a later
        // call for the same item replaces the end time even if the new one is earlier.
        long endTime = System.currentTimeMillis() + (long)(seconds * 1000);
        activeCooldowns
            .computeIfAbsent(playerUuid, k -> new ConcurrentHashMap<>())
            .put(itemKey, endTime);
    }

    public static void setPending(UUID playerUuid, String itemKey, double baseSeconds, int targetEntityId) {
        pendingAttacks.put(playerUuid, new PendingAttack(itemKey, baseSeconds, targetEntityId, System.currentTimeMillis()));
    }

    public static PendingAttack getPending(UUID playerUuid) {
        PendingAttack pending = pendingAttacks.get(playerUuid);
        if (pending == null) return null;
        // Expire stale pending attacks after 500ms
        if (System.currentTimeMillis() - pending.timestamp() > 500) {
            pendingAttacks.remove(playerUuid);
            return null;
        }
        return pending;
    }

    public static void clearPending(UUID playerUuid) {
        pendingAttacks.remove(playerUuid);
    }

    /**
     * Returns the active cooldowns for a player, purging expired entries.
     */
    public static Map<String, Long> getActiveCooldowns(UUID playerUuid) {
        Map<String, Long> map = activeCooldowns.get(playerUuid);
        if (map == null) return new HashMap<>();
        long now = System.currentTimeMillis();
        // An entry whose end time equals now counts as expired.
        map.entrySet().removeIf(e -> e.getValue() <= now);
        return new HashMap<>(map);
    }

    public static void cleanup(UUID playerUuid) {
        activeCooldowns.remove(playerUuid);
        pendingAttacks.remove(playerUuid);
    }
}
