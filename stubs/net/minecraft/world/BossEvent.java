// Stand-in for Minecraft's BossEvent: a boss bar's id, name, progress, colour and style.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1f;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component getName() { return name; }

    public void setName(Component name) { this.name = name; }

    public void setProgress(float progress) { this.progress = progress; }

    /**
     * Only BLUE here; Minecraft also has pink, red, green, yellow, purple and white.
     */
    public enum BossBarColor { BLUE }

    public enum BossBarOverlay { PROGRESS }
}
