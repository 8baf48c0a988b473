/*
 * Holds one team's mutable progress: its stage, the countdown to the next item, elapsed ticks,
 * item and guaranteed-item counters, a bell cooldown, a boss bar toggle, and where its platforms
 * sit and in which dimensions they have been built. Tick-driven callers decrement the item
 * countdown and the bell cooldown, then either reset the countdown or move to a new stage, which
 * restarts its timing. State goes to and from storage either field by field through save and load
 * or through fromCodec, with the same keys and defaults on both paths.
 */
package org.soldanex.notentirelyrandomitem.data;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class TeamProgress {
	private int currentStageIndex;
	private int ticksUntilNextItem;
	private long ticksElapsed;
	private int totalItemsGiven;
	private boolean started;
	private boolean bossBarEnabled;
	private int bellCooldownTicks;
	private int guaranteedConsumed;
	private int platformX;
	/**
	 * Any negative value means no height has been recorded yet, so getPlatformY falls back to the
	 * configured height.
	 */
	private int platformY = -1;
	private int platformZ;
	private boolean platformAssigned;
	private boolean platformGenerated;
	private boolean netherPlatformGenerated;
	private boolean endPlatformGenerated;

	/**
	 * A new team starts stopped at stage 0 with the countdown set to the given interval; bell
	 * cooldown 0 makes the bell ready at once.
	 */
	public TeamProgress(int initialInterval) {
		this.currentStageIndex = 0;
		this.ticksUntilNextItem = initialInterval;
		this.ticksElapsed = 0;
		this.totalItemsGiven = 0;
		this.started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Starting resets the countdown and elapsed ticks but keeps the stage index, items given and
	 * guaranteed count.
	 */
	public void start(int interval) {
		this.started = true;
		this.ticksUntilNextItem = interval;
		this.ticksElapsed = 0;
	}

	public void stop() {
		this.started = false;
	}

	public int getCurrentStageIndex() {
		return currentStageIndex;
	}

	/**
	 * Entering a stage restarts its timing: the countdown becomes the new interval and elapsed
	 * ticks and guaranteed consumption drop to 0, while totalItemsGiven carries over.
	 */
	public void setCurrentStageIndex(int index, int newInterval) {
		this.currentStageIndex = index;
		this.ticksUntilNextItem = newInterval;
		this.ticksElapsed = 0;
		this.guaranteedConsumed = 0;
	}

	public int getGuaranteedConsumed() {
		return guaranteedConsumed;
	}

	public void incrementGuaranteedConsumed() {
		this.guaranteedConsumed++;
	}

	public void setGuaranteedConsumed(int value) {
		this.guaranteedConsumed = value;
	}

	/**
	 * Lowers values that exceed the current stage's limits, e.g. guaranteedConsumed 5 with
	 * guaranteedSize 3 becomes 3, and a countdown of 1200 with intervalTicks 600 becomes 600;
	 * values at or below the limits are left alone, and the result is true only if something was
	 * lowered.
	 */
	public boolean validate(int guaranteedSize, int intervalTicks) {
		boolean changed = false;
		if (guaranteedConsumed > guaranteedSize) {
			guaranteedConsumed = guaranteedSize;
			changed = true;
		}
		if (ticksUntilNextItem > intervalTicks) {
			ticksUntilNextItem = intervalTicks;
			changed = true;
		}
		return changed;
	}

	public void incrementTicksElapsed() {
		ticksElapsed++;
	}

	public long getTicksElapsed() {
		return ticksElapsed;
	}

	/**
	 * Pre-decrements and returns the new value, so a countdown of 1 returns 0 on this call;
	 * nothing here stops it going below zero.
	 */
	public int decrementCooldown() {
		return --ticksUntilNextItem;
	}

	public int getTicksUntilNext() {
		return ticksUntilNextItem;
	}

	public void resetCooldown(int interval) {
		this.ticksUntilNextItem = interval;
	}

	public int getTotalItemsGiven() {
		return totalItemsGiven;
	}

	public void incrementItemsGiven() {
		totalItemsGiven++;
	}

	public void resetItemsGiven() {
		totalItemsGiven = 0;
	}

	public boolean isBellReady() {
		return bellCooldownTicks <= 0;
	}

	public void triggerBellCooldown(int ticks) {
		bellCooldownTicks = ticks;
	}

	/**
	 * Counts down only while positive, so the cooldown settles at 0 and isBellReady then stays
	 * true.
	 */
	public void tickBellCooldown() {
		if (bellCooldownTicks > 0) {
			bellCooldownTicks--;
		}
	}

	public int getBellCooldownTicks() {
		return bellCooldownTicks;
	}

	public boolean isBossBarEnabled() {
		return bossBarEnabled;
	}

	public void setBossBarEnabled(boolean enabled) {
		this.bossBarEnabled = enabled;
	}

	public boolean isPlatformAssigned() {
		return platformAssigned;
	}

	public boolean isPlatformGenerated() {
		return platformGenerated;
	}

	public int getPlatformX() {
		return platformX;
	}

	public int getPlatformZ() {
		return platformZ;
	}

	/**
	 * A platform generated at y 70 gives 70; before any generation platformY is -1, so a configY
	 * of 64 gives 64.
	 */
	public int getPlatformY(int configY) {
		return platformY >= 0 ? platformY : configY;
	}

	public void assignPlatform(int x, int z) {
		this.platformX = x;
		this.platformZ = z;
		this.platformAssigned = true;
	}

	public void markPlatformGenerated(int y) {
		this.platformGenerated = true;
		this.platformY = y;
	}

	public boolean isNetherPlatformGenerated() {
		return netherPlatformGenerated;
	}

	public void markNetherPlatformGenerated() {
		this.netherPlatformGenerated = true;
	}

	public boolean isEndPlatformGenerated() {
		return endPlatformGenerated;
	}

	public void markEndPlatformGenerated() {
		this.endPlatformGenerated = true;
	}

	public void save(ValueOutput output) {
		output.putInt("stage", currentStageIndex);
		output.putInt("cooldown", ticksUntilNextItem);
		output.putLong("elapsed", ticksElapsed);
		output.putInt("given", totalItemsGiven);
		output.putBoolean("started", started);
		output.putBoolean("bossBar", bossBarEnabled);
		output.putInt("bellCooldown", bellCooldownTicks);
		output.putInt("guaranteedConsumed", guaranteedConsumed);
		output.putInt("platformX", platformX);
		output.putInt("platformY", platformY);
		output.putInt("platformZ", platformZ);
		output.putBoolean("platformAssigned", platformAssigned);
		output.putBoolean("platformGenerated", platformGenerated);
		output.putBoolean("netherPlatformGenerated", netherPlatformGenerated);
		output.putBoolean("endPlatformGenerated", endPlatformGenerated);
	}

	/**
	 * Starts from a fresh instance and overwrites every field; each missing key falls back to the
	 * value a new team holds, with platformY -1 and countdown 0.
	 */
	public static TeamProgress load(ValueInput input) {
		TeamProgress p = new TeamProgress(0);
		p.currentStageIndex = input.getIntOr("stage", 0);
		p.ticksUntilNextItem = input.getIntOr("cooldown", 0);
		p.ticksElapsed = input.getLongOr("elapsed", 0L);
		p.totalItemsGiven = input.getIntOr("given", 0);
		p.started = input.getBooleanOr("started", false);
		p.bossBarEnabled = input.getBooleanOr("bossBar", false);
		p.bellCooldownTicks = input.getIntOr("bellCooldown", 0);
		p.guaranteedConsumed = input.getIntOr("guaranteedConsumed", 0);
		p.platformX = input.getIntOr("platformX", 0);
		p.platformY = input.getIntOr("platformY", -1);
		p.platformZ = input.getIntOr("platformZ", 0);
		p.platformAssigned = input.getBooleanOr("platformAssigned", false);
		p.platformGenerated = input.getBooleanOr("platformGenerated", false);
		p.netherPlatformGenerated = input.getBooleanOr("netherPlatformGenerated", false);
		p.endPlatformGenerated = input.getBooleanOr("endPlatformGenerated", false);
		return p;
	}

	/**
	 * Values arrive by position, so this parameter order must match the field order of the codec
	 * that calls it.
	 */
	public static TeamProgress fromCodec(
			int currentStageIndex,
			int ticksUntilNextItem,
			long ticksElapsed,
			int totalItemsGiven,
			boolean started,
			boolean bossBarEnabled,
			int bellCooldownTicks,
			int guaranteedConsumed,
			int platformX,
			int platformY,
			int platformZ,
			boolean platformAssigned,
			boolean platformGenerated,
			boolean netherPlatformGenerated,
			boolean endPlatformGenerated) {
		TeamProgress p = new TeamProgress(0);
		p.currentStageIndex = currentStageIndex;
		p.ticksUntilNextItem = ticksUntilNextItem;
		p.ticksElapsed = ticksElapsed;
		p.totalItemsGiven = totalItemsGiven;
		p.started = started;
		p.bossBarEnabled = bossBarEnabled;
		p.bellCooldownTicks = bellCooldownTicks;
		p.guaranteedConsumed = guaranteedConsumed;
		p.platformX = platformX;
		p.platformY = platformY;
		p.platformZ = platformZ;
		p.platformAssigned = platformAssigned;
		p.platformGenerated = platformGenerated;
		p.netherPlatformGenerated = netherPlatformGenerated;
		p.endPlatformGenerated = endPlatformGenerated;
		return p;
	}
}
