// Stand-in for Minecraft's Enchantment: a kind of enchantment (its effects are not modelled).
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
