// Stand-in for Minecraft's EntityDataSerializers: the serializers the mod's synced fields use.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>("byte");

    private EntityDataSerializers() {}
}
