package org.soldanex.notentirelyrandomitem.util;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

/**
 * Grants advancements from code, for milestones that no vanilla trigger can observe.
 */
public final class AdvancementHelper {

    private AdvancementHelper() {}

    /** Completes the mod's advancement {@code path} (e.g. "neri/root") for every player. */
    public static void grantOwn(Collection<ServerPlayer> players, String path) {
        // Identifier throws on an invalid path, before any player is touched.
        Identifier id = Identifier.fromNamespaceAndPath(NotEntirelyRandomItem.MODID, path);
        for (ServerPlayer player : players) award(player, id, null);
    }

    /** Awards one criterion, for advancements that need several machines to complete. */
    public static void grantCriterion(Collection<ServerPlayer> players, String path, String criterion) {
        Identifier id = Identifier.fromNamespaceAndPath(NotEntirelyRandomItem.MODID, path);
        for (ServerPlayer player : players) award(player, id, criterion);
    }

    /** Completes a vanilla advancement that the mod's dimensions keep from triggering by itself. */
    public static void grantVanilla(ServerPlayer player, String path) {
        award(player, Identifier.withDefaultNamespace(path), null);
    }

    private static void award(ServerPlayer player, Identifier id, @Nullable String criterion) {
        // Looked up among the server's loaded advancements, so an id that no data pack supplies
        // gives null.
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(id);
        // A data pack may remove or never ship the advancement; granting then simply does nothing.
        if (holder == null) return;
        if (criterion != null) {
            // Only the named criterion; the advancement completes once its requirements are met,
            // possibly through other calls.
            player.getAdvancements().award(holder, criterion);
            return;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        // Awards every criterion still open, which completes the advancement; a finished one has
        // none left, so nothing changes.
        for (String remaining : progress.getRemainingCriteria()) {
            player.getAdvancements().award(holder, remaining);
        }
    }
}
