// Stand-in for Minecraft's SubmitNodeCollector: records every text and model a renderer submits, with its pose.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;

public class SubmitNodeCollector {
    // kind is "text" (name = the text) or "model" (name = the model, texture = what it is drawn with);
    // pose is a copy of the row-major model matrix at submit time.
    public record Submit(int order, String kind, String name, @Nullable String texture, int color, int light, float[] pose) {}

    public final List<Submit> submits;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<Submit> submits, int order) {
        this.submits = submits;
        this.order = order;
    }

    // Same record list, later orders draw over earlier ones.
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(submits, order);
    }

    public void submitText(PoseStack ps, float x, float y, FormattedCharSequence text, boolean shadow,
                           Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        // The text's offset is folded into the recorded pose.
        ps.pushPose();
        ps.translate(x, y, 0);
        // Shadow, display mode, background and outline colours are not recorded, though
        // Minecraft's collector draws with them.
        submits.add(new Submit(order, "text", text.text(), null, color, light, ps.last().clone()));
        ps.popPose();
    }

    public void submitModel(PoseStack ps, String model, @Nullable String texture, int light, int color) {
        submits.add(new Submit(order, "model", model, texture, color, light, ps.last().clone()));
    }
}
