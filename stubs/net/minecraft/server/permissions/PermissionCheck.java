// Stand-in for Minecraft's PermissionCheck: whether a permission level passes.
package net.minecraft.server.permissions;

public interface PermissionCheck {
    boolean check(int permissionLevel);

    record Require(int level) implements PermissionCheck {
        @Override public boolean check(int permissionLevel) { return permissionLevel >= level; }
    }
}
