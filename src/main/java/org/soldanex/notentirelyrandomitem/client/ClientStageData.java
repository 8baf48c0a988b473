/*
 * Client-side copy of the latest stage update from the server, held in one shared instance that
 * the HUD reads each frame. update() overwrites every field from a packet, and clear() hides the
 * data until the next packet arrives.
 */
package org.soldanex.notentirelyrandomitem.client;

import org.soldanex.notentirelyrandomitem.network.S2CStageUpdatePacket;

public class ClientStageData {
    public static final ClientStageData INSTANCE = new ClientStageData();

    private boolean hasData = false;
    private boolean started = false;
    private int stageIndex = 0;
    private String stageName = "";
    private int ticksUntilNext = 0;
    private int intervalTicks = 1;
    private int totalGiven = 0;
    private int bellCooldownTicks = 0;

    private ClientStageData() {}

    public void update(S2CStageUpdatePacket pkt) {
        this.hasData = true;
        this.started = pkt.started();
        this.stageIndex = pkt.stageIndex();
        this.stageName = pkt.stageName();
        this.ticksUntilNext = pkt.ticksUntilNext();
        // Clamped to at least 1 so that getProgress never divides by zero, even when the packet
        // carries 0 or a negative interval.
        this.intervalTicks = Math.max(1, pkt.intervalTicks());
        this.totalGiven = pkt.totalGiven();
        this.bellCooldownTicks = pkt.bellCooldownTicks();
    }

    /**
     * Only the two flags are reset and the other fields keep their old values, but HudOverlay
     * draws nothing while hasData is false.
     */
    public void clear() {
        this.hasData = false;
        this.started = false;
    }

    public boolean hasData() { return hasData; }
    public boolean isStarted() { return started; }
    public int getStageIndex() { return stageIndex; }
    public String getStageName() { return stageName.isEmpty() ? "Unknown" : stageName; }
    public int getTicksUntilNext() { return ticksUntilNext; }
    public int getIntervalTicks() { return intervalTicks; }
    public int getTotalGiven() { return totalGiven; }
    public int getBellCooldownTicks() { return bellCooldownTicks; }
    public boolean isBellReady() { return bellCooldownTicks <= 0; }

    public float getProgress() {
        // Fraction of the interval elapsed: 300 ticks left of 1200 gives 1 - 0.25 = 0.75.
        return 1.0f - (float) ticksUntilNext / intervalTicks;
    }
}
