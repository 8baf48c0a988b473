// Stand-in for Mojang's PoseStack: a stack of 4x4 model matrices (row-major) that renderers push, transform and pop.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
    }

    public void pushPose() {
        stack.push(stack.peek().clone());
    }

    public void popPose() {
        stack.pop();
    }

    // The current matrix; callers that keep it must copy it, since later transforms change it in place.
    public float[] last() {
        // Mojang's last() gives a Pose with a normal matrix, not an array.
        return stack.peek();
    }

    public void translate(double x, double y, double z) {
        mulPose(new float[] {1, 0, 0, (float) x, 0, 1, 0, (float) y, 0, 0, 1, (float) z, 0, 0, 0, 1});
    }

    public void scale(float x, float y, float z) {
        mulPose(new float[] {x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1});
    }

    // Post-multiplies, so the newest transform applies first to a point drawn afterwards.
    public void mulPose(float[] m) {
        float[] p = stack.peek(), r = new float[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                for (int k = 0; k < 4; k++) r[i * 4 + j] += p[i * 4 + k] * m[k * 4 + j];
        System.arraycopy(r, 0, p, 0, 16);
    }
}
