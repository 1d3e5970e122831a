/*
 * Builds one Brigadier command tree rooted at weaponcooldown and registers it with the dispatcher
 * handed in by the command registration callback. Each leaf reads its arguments, calls the shared
 * CooldownConfig instance to read or change per-item cooldowns, damage-scaling settings or the
 * exemption set, and then sends formatted feedback to the command source. Item arguments pass
 * through normalizeItemId first, so bare names and namespaced ids reach the config in the same
 * form. Nothing here touches CooldownTracker, so changes affect only later attacks, because the
 * attack and damage handlers read the config on every hit.
 */
package com.ixrilor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.ixrilor.config.CooldownConfig;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/**
 * Holds no state; everything it changes lives in the CooldownConfig singleton, which the attack
 * and damage handlers consult on each event.
 */
public class CooldownCommand {

    /**
     * Matches the command registration callback signature, which is why it can be passed as a
     * method reference; registryAccess and environment are accepted but not read.
     */
    public static void register(
        CommandDispatcher<class_2168> dispatcher,
        class_7157 registryAccess,
        class_2170.class_5364 environment
    ) {
        // The requires predicate sits on the root literal, so every subcommand below inherits the
        // same check. Each executes returns 1 on success, and only reload can return 0.
        dispatcher.register(
            class_2170.method_9247("weaponcooldown")
                .requires(source -> source.method_9259(2))

                // /weaponcooldown set <item> <seconds>
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("item", StringArgumentType.string())
                        .then(class_2170.method_9244("seconds", DoubleArgumentType.doubleArg(0.0, 300.0))
                            .executes(ctx -> {
                                // StringArgumentType.string() takes one unquoted word or a quoted
                                // string, and Brigadier ends an unquoted word at a colon, so a
                                // namespaced id such as minecraft:iron_sword has to be typed in
                                // quotes, while a bare iron_sword works without them.
                                String item = normalizeItemId(StringArgumentType.getString(ctx, "item"));
                                // The parser already rejected values outside 0 to 300, so seconds
                                // is in range here. Zero is stored like any other value, but the
                                // attack handler skips items whose configured cooldown is zero or
                                // less, so a 0 entry applies no cooldown.
                                double seconds = DoubleArgumentType.getDouble(ctx, "seconds");
                                // The attack handler reads the new value on the next hit with that
                                // item; cooldowns already tracked for players keep their end times
                                // until they expire.
                                CooldownConfig.getInstance().setCooldown(item, seconds);
                                // True is passed by set, remove, reload and every scaling or
                                // exempt change, and false by the read-only views (get, list, the
                                // bare scaling view and exempt list).
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] ")
                                        .method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470("Set cooldown for ").method_27692(class_124.field_1068))
                                        .method_10852(class_2561.method_43470(item).method_27692(class_124.field_1054))
                                        .method_10852(class_2561.method_43470(" to ").method_27692(class_124.field_1068))
                                        .method_10852(class_2561.method_43470(seconds + "s").method_27692(class_124.field_1075)),
                                    true
                                );
                                return 1;
                            })
                        )
                    )
                )

                // /weaponcooldown get <item>
                .then(class_2170.method_9247("get")
                    .then(class_2170.method_9244("item", StringArgumentType.string())
                        .executes(ctx -> {
                            String item = normalizeItemId(StringArgumentType.getString(ctx, "item"));
                            // A negative value is read here as the config holding no entry for the
                            // item; a stored 0 falls into the else branch and prints as 0.0s.
                            double seconds = CooldownConfig.getInstance().getCooldown(item);
                            if (seconds < 0) {
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] ")
                                        .method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470("No custom cooldown set for ").method_27692(class_124.field_1068))
                                        .method_10852(class_2561.method_43470(item).method_27692(class_124.field_1054)),
                                    false
                                );
                            } else {
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] ")
                                        .method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470("Cooldown for ").method_27692(class_124.field_1068))
                                        .method_10852(class_2561.method_43470(item).method_27692(class_124.field_1054))
                                        .method_10852(class_2561.method_43470(" is ").method_27692(class_124.field_1068))
                                        .method_10852(class_2561.method_43470(seconds + "s").method_27692(class_124.field_1075)),
                                    false
                                );
                            }
                            return 1;
                        })
                    )
                )

                // /weaponcooldown remove <item>
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("item", StringArgumentType.string())
                        .executes(ctx -> {
                            String item = normalizeItemId(StringArgumentType.getString(ctx, "item"));
                            // Feedback reports the removal whether or not an entry existed, since
                            // nothing is checked before or after the call.
                            CooldownConfig.getInstance().removeCooldown(item);
                            ctx.getSource().method_9226(
                                () -> class_2561.method_43470("[IxriLor] ")
                                    .method_27692(class_124.field_1060)
                                    .method_10852(class_2561.method_43470("Removed cooldown for ").method_27692(class_124.field_1068))
                                    .method_10852(class_2561.method_43470(item).method_27692(class_124.field_1054)),
                                true
                            );
                            return 1;
                        })
                    )
                )

                // /weaponcooldown list
                .then(class_2170.method_9247("list")
                    .executes(ctx -> {
                        // Entries print one message per line in the iteration order of the
                        // returned map; secs is concatenated as a double, so 2 prints as 2.0s.
                        Map<String, Double> all = CooldownConfig.getInstance().getAllCooldowns();
                        if (all.isEmpty()) {
                            ctx.getSource().method_9226(
                                () -> class_2561.method_43470("[IxriLor] No cooldowns configured.")
                                    .method_27692(class_124.field_1054),
                                false
                            );
                        } else {
                            ctx.getSource().method_9226(
                                () -> class_2561.method_43470("[IxriLor] Configured cooldowns:")
                                    .method_27692(class_124.field_1060),
                                false
                            );
                            // Each lambda captures its own item and secs, so every line shows the
                            // entry it was built for.
                            all.forEach((item, secs) ->
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("  ")
                                        .method_10852(class_2561.method_43470(item).method_27692(class_124.field_1054))
                                        .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1080))
                                        .method_10852(class_2561.method_43470(secs + "s").method_27692(class_124.field_1075)),
                                    false
                                )
                            );
                        }
                        return 1;
                    })
                )

                // /weaponcooldown reload
                .then(class_2170.method_9247("reload")
                    .executes(ctx -> {
                        // When load() reports false the command returns 0 instead of 1, so the
                        // dispatcher records a zero result, and the message points to the server
                        // log rather than giving the cause.
                        if (!CooldownConfig.getInstance().load()) {
                            ctx.getSource().method_9226(
                                () -> class_2561.method_43470("[IxriLor] Config could not be loaded, see the server log.")
                                    .method_27692(class_124.field_1061),
                                true
                            );
                            return 0;
                        }
                        ctx.getSource().method_9226(
                            () -> class_2561.method_43470("[IxriLor] Config reloaded successfully!")
                                .method_27692(class_124.field_1060),
                            true
                        );
                        return 1;
                    })
                )

                // /weaponcooldown scaling — shows current scaling config
                .then(class_2170.method_9247("scaling")
                    .executes(ctx -> {
                        // Runs when scaling is given with no further word; enable, factor and
                        // maxmultiplier are children of the same literal, each with its own
                        // executes.
                        CooldownConfig.DamageScaling s = CooldownConfig.getInstance().getDamageScaling();
                        ctx.getSource().method_9226(
                            () -> class_2561.method_43470("[IxriLor] Damage Scaling settings:")
                                .method_27692(class_124.field_1060),
                            false
                        );
                        // The value's colour follows its state, using the same two colour
                        // constants as the enable subcommand's feedback.
                        ctx.getSource().method_9226(
                            () -> class_2561.method_43470("  enabled: ").method_27692(class_124.field_1068)
                                .method_10852(class_2561.method_43470(String.valueOf(s.enabled))
                                    .method_27692(s.enabled ? class_124.field_1060 : class_124.field_1061)),
                            false
                        );
                        // The factor is added per damage point on top of the base: with base 2 s,
                        // factor 0.1 and a 7-point hit, the damage handler computes 2 + 0.7 = 2.7
                        // s before the cap.
                        ctx.getSource().method_9226(
                            () -> class_2561.method_43470("  factor: ").method_27692(class_124.field_1068)
                                .method_10852(class_2561.method_43470(s.secondsPerDamagePoint + "s per damage point")
                                    .method_27692(class_124.field_1075)),
                            false
                        );
                        // The cap is base times this multiplier: with base 2 s and multiplier 2,
                        // the hit above stays at 2.7 s, while a 30-point hit would give 5 s and be
                        // cut to 4 s.
                        ctx.getSource().method_9226(
                            () -> class_2561.method_43470("  maxMultiplier: ").method_27692(class_124.field_1068)
                                .method_10852(class_2561.method_43470(s.maxMultiplier + "x base cooldown")
                                    .method_27692(class_124.field_1075)),
                            false
                        );
                        return 1;
                    })

                    // /weaponcooldown scaling enable <true|false>
                    .then(class_2170.method_9247("enable")
                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                            .executes(ctx -> {
                                // Turning scaling off stops both halves: the attack handler stores
                                // no pending attack, and the damage handler returns before reading
                                // one.
                                boolean value = BoolArgumentType.getBool(ctx, "value");
                                CooldownConfig.getInstance().setDamageScalingEnabled(value);
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] ").method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470("Damage scaling ").method_27692(class_124.field_1068))
                                        .method_10852(class_2561.method_43470(value ? "enabled" : "disabled")
                                            .method_27692(value ? class_124.field_1060 : class_124.field_1061)),
                                    true
                                );
                                return 1;
                            })
                        )
                    )

                    // /weaponcooldown scaling factor <secondsPerDamagePoint>
                    .then(class_2170.method_9247("factor")
                        .then(class_2170.method_9244("seconds", DoubleArgumentType.doubleArg(0.0, 10.0))
                            .executes(ctx -> {
                                // The parser limits the factor to 0 through 10. At 0 the scaled
                                // value equals the base, which is never greater than the base, so
                                // the damage handler never reapplies a cooldown.
                                double val = DoubleArgumentType.getDouble(ctx, "seconds");
                                CooldownConfig.getInstance().setDamageScalingFactor(val);
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] ").method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470("Scaling factor set to ").method_27692(class_124.field_1068))
                                        .method_10852(class_2561.method_43470(val + "s per damage point").method_27692(class_124.field_1075)),
                                    true
                                );
                                return 1;
                            })
                        )
                    )

                    // /weaponcooldown scaling maxmultiplier <value>
                    .then(class_2170.method_9247("maxmultiplier")
                        .then(class_2170.method_9244("multiplier", DoubleArgumentType.doubleArg(1.0, 20.0))
                            .executes(ctx -> {
                                // The lower bound of 1.0 keeps the cap at or above the base. At
                                // exactly 1.0 the cap equals the base, so the scaled value is
                                // never larger than the base and no extra cooldown is applied.
                                double val = DoubleArgumentType.getDouble(ctx, "multiplier");
                                CooldownConfig.getInstance().setDamageScalingMaxMultiplier(val);
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] ").method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470("Max multiplier set to ").method_27692(class_124.field_1068))
                                        .method_10852(class_2561.method_43470(val + "x base cooldown").method_27692(class_124.field_1075)),
                                    true
                                );
                                return 1;
                            })
                        )
                    )
                )

                // /weaponcooldown exempt <add|remove|list> <player>
                .then(class_2170.method_9247("exempt")
                    .then(class_2170.method_9247("add")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> {
                                // The player argument resolves to a single player; method_5845 is
                                // the same call the attack handler passes to isExempt, so the key
                                // added here matches later lookups.
                                class_3222 target = class_2186.method_9315(ctx, "player");
                                String uuid = target.method_5845();
                                String name = target.method_5477().getString();
                                // From the next hit on, the attack handler returns before applying
                                // any cooldown or storing a pending attack for this player.
                                CooldownConfig.getInstance().addExempt(uuid);
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] ").method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1054))
                                        .method_10852(class_2561.method_43470(" is now exempt from weapon cooldowns.").method_27692(class_124.field_1068)),
                                    true
                                );
                                // The target is messaged separately from the command source, so
                                // someone exempting themselves receives both messages.
                                target.method_43496(
                                    class_2561.method_43470("[IxriLor] ").method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470("You are now exempt from weapon cooldowns.").method_27692(class_124.field_1068))
                                );
                                return 1;
                            })
                        )
                    )
                    .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> {
                                class_3222 target = class_2186.method_9315(ctx, "player");
                                String uuid = target.method_5845();
                                String name = target.method_5477().getString();
                                // Removal passes the same key form that add stored; both messages
                                // are sent whether or not the player was exempt.
                                CooldownConfig.getInstance().removeExempt(uuid);
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] ").method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1054))
                                        .method_10852(class_2561.method_43470(" is no longer exempt from weapon cooldowns.").method_27692(class_124.field_1068)),
                                    true
                                );
                                target.method_43496(
                                    class_2561.method_43470("[IxriLor] ").method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43470("Your cooldown exemption has been removed.").method_27692(class_124.field_1068))
                                );
                                return 1;
                            })
                        )
                    )
                    .then(class_2170.method_9247("list")
                        .executes(ctx -> {
                            // The set holds the stored id strings, not player names, so the list
                            // prints ids, and nothing filters them by whether the player is
                            // online; the header count comes from size().
                            Set<String> exempt = CooldownConfig.getInstance().getExemptPlayers();
                            if (exempt.isEmpty()) {
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] No exempt players.")
                                        .method_27692(class_124.field_1054),
                                    false
                                );
                            } else {
                                ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("[IxriLor] Exempt players (" + exempt.size() + "):")
                                        .method_27692(class_124.field_1060),
                                    false
                                );
                                // One message per id, in the set's iteration order.
                                exempt.forEach(uuid ->
                                    ctx.getSource().method_9226(
                                        () -> class_2561.method_43470("  ").method_10852(class_2561.method_43470(uuid).method_27692(class_124.field_1054)),
                                        false
                                    )
                                );
                            }
                            return 1;
                        })
                    )
                )
        );
    }

    /** Accept "iron_sword" or "minecraft:iron_sword" */
    private static String normalizeItemId(String item) {
        // Only the presence of a colon is checked: iron_sword becomes minecraft:iron_sword, and
        // mymod:blade is kept. The id is not looked up in any registry, so a misspelt name is
        // stored as given.
        return item.contains(":") ? item : "minecraft:" + item;
    }
}
