// Stand-in for Mojang's Axis: a unit axis that turns an angle into a rotation matrix PoseStack can multiply in.
package com.mojang.math;

public record Axis(float x, float y, float z) {
    public static final Axis YP = new Axis(0, 1, 0);

    // Row-major 4x4 rotation about this axis (Rodrigues' formula); positive angles turn counter-clockwise
    // when looking down the axis towards the origin.
    public float[] rotationDegrees(float degrees) {
        // The real Axis returns a Quaternionf instead.
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a), s = (float) Math.sin(a), t = 1 - c;
        return new float[] {
                t * x * x + c,     t * x * y - s * z, t * x * z + s * y, 0,
                t * x * y + s * z, t * y * y + c,     t * y * z - s * x, 0,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c,     0,
                0, 0, 0, 1
        };
    }
}
