/*
 * Item whose tooltip and enchantment glint reflect a stored charge value, read as zero when the
 * component is absent.
 */
package org.soldanex.notentirelyrandomitem.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.soldanex.notentirelyrandomitem.ModRegistry;

public class UnstableMatterItem extends Item {

    public UnstableMatterItem(Item.Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        int charge = stack.getOrDefault(ModRegistry.VOID_CHARGE.get(), 0);
        // A missing or non-positive charge adds no tooltip lines.
        if (charge <= 0) return;

        // The display caps at 64. The colour is gray below 32, yellow from 32 and green from 64. A
        // charge of 40 shows "Charge: 40/64" in yellow; 70 shows "64/64" in green plus the
        // overcharge line.
        int shown = Math.min(charge, 64);
        ChatFormatting color = charge >= 64 ? ChatFormatting.GREEN
                : charge >= 32 ? ChatFormatting.YELLOW
                : ChatFormatting.GRAY;
        tooltip.accept(Component.literal("Charge: " + shown + "/64").withStyle(color));

        if (charge > 64) {
            tooltip.accept(Component.literal("! CRITICAL OVERCHARGE !")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        }
    }

    /**
     * The glint appears from a charge of 64 upward, the same threshold as the green tooltip.
     */
    public boolean isFoil(ItemStack stack) {
        return stack.getOrDefault(ModRegistry.VOID_CHARGE.get(), 0) >= 64;
    }
}
