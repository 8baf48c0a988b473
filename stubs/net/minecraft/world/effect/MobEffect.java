// Stand-in for Minecraft's MobEffect: a kind of status effect (fire resistance...).
package net.minecraft.world.effect;

public class MobEffect {
}
