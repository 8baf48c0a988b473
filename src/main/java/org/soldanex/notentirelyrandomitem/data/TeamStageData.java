/*
 * Keeps every team's progress in one saved-data object held in the overworld's data storage, keyed
 * by a team string. Alongside the progress map it records which player UUIDs have been
 * initialized, which team owns each bell by packed block position, and a counter that hands out
 * platform slots along the X axis. CODEC turns all of this into storage and back, using the nested
 * TeamProgressCodec for each progress entry.
 */
package org.soldanex.notentirelyrandomitem.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.soldanex.notentirelyrandomitem.config.ServerConfig;

public class TeamStageData extends SavedData {

	/**
	 * All four fields are optional, so saved data missing any of them decodes to slot 0, an empty
	 * map or an empty list.
	 */
	public static final Codec<TeamStageData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
					Codec.INT.optionalFieldOf("nextPlatformSlot", 0).forGetter(d -> d.nextPlatformSlot),
					Codec.unboundedMap(Codec.STRING, TeamProgressCodec.CODEC)
									.optionalFieldOf("progress", Map.of())
									.forGetter(d -> d.progressMap),
					Codec.STRING.xmap(UUID::fromString, UUID::toString).listOf()
									.optionalFieldOf("players", List.of())
									.forGetter(d -> new ArrayList<>(d.initializedPlayers)),
					// Packed bell positions are stored with string keys
					Codec.unboundedMap(Codec.STRING, Codec.STRING)
									.optionalFieldOf("bellPositions", Map.of())
									.forGetter(d -> {
										Map<String, String> out = new HashMap<>();
										// Long keys become decimal strings, e.g. position -1234 is
										// saved under "-1234".
										d.bellPositions.forEach((pos, key) -> out.put(Long.toString(pos), key));
										return out;
									}))
					.apply(instance, (slot, progress, players, bellPosStr) -> {
						// The decoded collections are copied into the new instance's final fields
						// rather than replacing them.
						TeamStageData data = new TeamStageData();
						data.nextPlatformSlot = slot;
						data.progressMap.putAll(progress);
						data.initializedPlayers.addAll(players);
						// A key that is not a decimal long makes Long.parseLong throw, which fails
						// the decode.
						bellPosStr.forEach((k, v) -> data.bellPositions.put(Long.parseLong(k), v));
						return data;
					}));

	/**
	 * When nothing is saved yet, computeIfAbsent in get builds an empty instance through the
	 * no-argument constructor.
	 */
	public static final SavedDataType<TeamStageData> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath("notentirelyrandomitem", "neri_stages"), TeamStageData::new, CODEC);
	private final Map<String, TeamProgress> progressMap = new HashMap<>();
	private final Set<UUID> initializedPlayers = new HashSet<>();
	private final Map<Long, String> bellPositions = new HashMap<>();
	private int nextPlatformSlot = 0;

	public static TeamStageData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public TeamProgress getOrCreate(String key, int defaultInterval) {
		// Adding an entry does not call setDirty here, so it is written out only once something
		// else marks the data dirty.
		return progressMap.computeIfAbsent(key, k -> new TeamProgress(defaultInterval));
	}

	public boolean has(String key) {
		return progressMap.containsKey(key);
	}

	/**
	 * Like getOrCreate and remove, this does not call setDirty.
	 */
	public void putBellPosition(long packedPos, String teamKey) {
		bellPositions.put(packedPos, teamKey);
	}

	@Nullable
	public String getBellTeamKey(long packedPos) {
		return bellPositions.get(packedPos);
	}

	public void remove(String key) {
		progressMap.remove(key);
	}

	/**
	 * Gives a team a platform slot the first time it is requested: slot n lands at x = n *
	 * PLATFORM_SPACING and z = 0, e.g. with spacing 1000 slot 2 gives x 2000 and the counter moves
	 * to 3. The counter only grows, so removing a team never frees its slot.
	 */
	public TeamProgress getOrCreateWithPlatform(String key, int defaultInterval) {
		TeamProgress progress = getOrCreate(key, defaultInterval);
		if (!progress.isPlatformAssigned()) {
			int slot = nextPlatformSlot++;
			int x = slot * ServerConfig.PLATFORM_SPACING.get();
			progress.assignPlatform(x, 0);
			setDirty();
		}
		return progress;
	}

	public boolean isPlayerInitialized(UUID uuid) {
		return initializedPlayers.contains(uuid);
	}

	public void markPlayerInitialized(UUID uuid) {
		initializedPlayers.add(uuid);
		setDirty();
	}

	private static final class TeamProgressCodec {

		/**
		 * Uses the same keys and defaults as TeamProgress.save and load; platformY is read through
		 * getPlatformY(-1), so any negative height is written as -1.
		 */
		static final Codec<TeamProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
						Codec.INT.optionalFieldOf("stage", 0).forGetter(p -> p.getCurrentStageIndex()),
						Codec.INT.optionalFieldOf("cooldown", 0).forGetter(p -> p.getTicksUntilNext()),
						Codec.LONG.optionalFieldOf("elapsed", 0L).forGetter(p -> p.getTicksElapsed()),
						Codec.INT.optionalFieldOf("given", 0).forGetter(p -> p.getTotalItemsGiven()),
						Codec.BOOL.optionalFieldOf("started", false).forGetter(p -> p.isStarted()),
						Codec.BOOL.optionalFieldOf("bossBar", false).forGetter(p -> p.isBossBarEnabled()),
						Codec.INT.optionalFieldOf("bellCooldown", 0).forGetter(p -> p.getBellCooldownTicks()),
						Codec.INT.optionalFieldOf("guaranteedConsumed", 0).forGetter(p -> p.getGuaranteedConsumed()),
						Codec.INT.optionalFieldOf("platformX", 0).forGetter(p -> p.getPlatformX()),
						Codec.INT.optionalFieldOf("platformY", -1).forGetter(p -> p.getPlatformY(-1)),
						Codec.INT.optionalFieldOf("platformZ", 0).forGetter(p -> p.getPlatformZ()),
						Codec.BOOL.optionalFieldOf("platformAssigned", false).forGetter(p -> p.isPlatformAssigned()),
						Codec.BOOL.optionalFieldOf("platformGenerated", false).forGetter(p -> p.isPlatformGenerated()),
						Codec.BOOL.optionalFieldOf("netherPlatformGenerated", false).forGetter(p -> p.isNetherPlatformGenerated()),
						Codec.BOOL.optionalFieldOf("endPlatformGenerated", false).forGetter(p -> p.isEndPlatformGenerated()))
						.apply(instance, TeamProgress::fromCodec));
	}
}
