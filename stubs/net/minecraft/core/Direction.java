// Stand-in for Minecraft's Direction: the six block faces with their unit steps and axes.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, 0, -1, 0, -1),
    UP("up", Axis.Y, 0, 1, 0, -1),
    NORTH("north", Axis.Z, 0, 0, -1, 2),
    SOUTH("south", Axis.Z, 0, 0, 1, 0),
    WEST("west", Axis.X, -1, 0, 0, 1),
    EAST("east", Axis.X, 1, 0, 0, 3);

    private final String name;
    private final Axis axis;
    private final int stepX, stepY, stepZ, data2d;

    Direction(String name, Axis axis, int stepX, int stepY, int stepZ, int data2d) {
        this.name = name;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    @Override public String getSerializedName() { return name; }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    public static Direction from2DDataValue(int value) {
        // A negative value is wrapped with floorMod here, so -1 gives EAST, whereas Minecraft
        // takes the absolute value of the remainder, so -1 gives WEST there.
        return switch (Math.floorMod(value, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float toYRot() { return (data2d & 3) * 90f; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Turned 90 degrees clockwise seen from above (north -> east -> south -> west). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) { this.name = name; }

        @Override public String getSerializedName() { return name; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
