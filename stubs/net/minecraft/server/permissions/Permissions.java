// Stand-in for Minecraft's named permissions: the permission level each one needs.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final int COMMANDS_GAMEMASTER = 2;

    private Permissions() {}
}
