package org.soldanex.notentirelyrandomitem.block;

import com.mojang.serialization.Codec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.util.AdvancementHelper;
import org.soldanex.notentirelyrandomitem.voidminer.VoidMinerLootEntry;
import org.soldanex.notentirelyrandomitem.voidminer.VoidMinerLootRegistry;
import org.soldanex.notentirelyrandomitem.voidminer.VoidMinerLootTable;

/**
 * Логика «Шахты пустоты» — двухблочной машины в обрамлении из мшистого камня.
 *
 * <p>Раз в 10 тиков проверяет структуру и перехватывает вагонетку перед шахтой.
 * Перехваченная вагонетка убирается из мира и ставится в очередь с таймером.
 * По истечении таймера вагонетка выпускается вперёд по рельсам: грузовая — с предметами
 * из лут-таблицы категории (предмет в рамке рядом), прочая — с мобом-пассажиром.
 *
 * <p><b>Структура (мшистый = мшистый булыжник или мшистый каменный кирпич):</b>
 * <pre>
 *   Y+2:            [мшистый]
 *   Y+1:  [мшистый] [void_miner (верх)] [мшистый]
 *   Y+0:  [мшистый] [void_miner (низ)]  [мшистый]
 * </pre>
 */
public class VoidMinerBlockEntity extends BlockEntity {

    /** Таймеры ожидания добычи для каждой вагонетки в очереди. */
    private final ArrayDeque<Integer> cartTimers = new ArrayDeque<>();

    /** Типы вагонеток в очереди. */
    private final ArrayDeque<String> cartTypes = new ArrayDeque<>();

    private int captureCheckTick = 0;
    /** Оставшиеся тики запрета перехвата после перехвата или выпуска — защищает от двойного срабатывания. */
    private int captureCooldown = 0;

    public VoidMinerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.VOID_MINER_BE.get(), pos, state);
    }

    // ── Тик ──────────────────────────────────────────────────────────────

    public static void serverTick(Level level, BlockPos pos, BlockState state, VoidMinerBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;

        // The cooldown counts down every tick while the capture check runs every ten, so 20 means
        // roughly two skipped checks.
        if (be.captureCooldown > 0) be.captureCooldown--;

        // Structure checks and entity scans run every tenth tick; timers and the idle signal still
        // run every tick.
        if (++be.captureCheckTick >= 10) {
            be.captureCheckTick = 0;
            be.tryCapture(sl, pos, state);
            be.updateStatus(sl, pos, state); // статус машины + статус смартфрейма
        }

        // Индикация текущего статуса машины каждый тик
        MachineFeedback.emitIdleSignal(sl, pos, state.getValue(VoidMinerBlock.FACING), be.machineStatus);

        // Уменьшаем таймер головы очереди; при достижении 0 — выпускаем
        if (!be.cartTimers.isEmpty()) {
            // The head timer is decremented by replacing the boxed value at the front of the
            // deque; only the head counts down, so later carts wait their full time after the one
            // ahead leaves.
            int head = be.cartTimers.peekFirst();
            if (head > 0) {
                be.cartTimers.pollFirst();
                be.cartTimers.addFirst(head - 1);
                be.setChanged();
            } else {
                // At zero the timer stays in place until tryEject succeeds, so a missing rail or a
                // failed entity create retries every tick without losing the cart.
                be.tryEject(sl, pos, state);
            }
        }
    }

    // ── Проверка структуры ───────────────────────────────────────────────

    /**
     * Мшистый булыжник или мшистый каменный кирпич.
     */
    private static boolean isMossy(BlockState s) {
        return s.is(Blocks.MOSSY_COBBLESTONE) || s.is(Blocks.MOSSY_STONE_BRICKS);
    }

    /**
     * The frame is checked relative to the lower block: left and right of both halves, plus one
     * block above the upper half, which is five mossy blocks in all.
     */
    public static boolean isStructureValid(ServerLevel level, BlockPos pos, Direction facing) {
        Direction left = facing.getCounterClockWise();
        Direction right = facing.getClockWise();
        BlockPos above = pos.above();

        // Над pos — верхняя половина шахты (BE принадлежит нижней)
        BlockState upperHalf = level.getBlockState(above);
        // The upper half must be this same block type and marked UPPER; a different machine
        // stacked on top does not count.
        if (!upperHalf.is(ModRegistry.VOID_MINER.get())) return false;
        if (upperHalf.getValue(VoidMinerBlock.HALF) != DoubleBlockHalf.UPPER) return false;

        // Нижний ряд: left и right — мшистый камень
        if (!isMossy(level.getBlockState(pos.relative(left)))) return false;
        if (!isMossy(level.getBlockState(pos.relative(right)))) return false;
        // Верхний ряд: left и right — мшистый камень
        if (!isMossy(level.getBlockState(above.relative(left)))) return false;
        if (!isMossy(level.getBlockState(above.relative(right)))) return false;
        // pos.above(2) — над шахтой, тоже мшистый камень
        return isMossy(level.getBlockState(pos.above(2)));
    }

    // ── Перехват вагонетки ───────────────────────────────────────────────

    private void tryCapture(ServerLevel level, BlockPos pos, BlockState state) {
        // Защита от двойного срабатывания
        if (captureCooldown > 0) return;
        // Capture stops at the configured queue size; updateStatus reports this same condition as
        // WARN.
        if (cartTimers.size() >= ServerConfig.VOID_MINER_MAX_CARTS.get()) return;
        if (!isStructureValid(level, pos, state.getValue(VoidMinerBlock.FACING))) return;

        Direction facing = state.getValue(VoidMinerBlock.FACING);
        BlockPos frontPos = pos.relative(facing);

        List<AbstractMinecart> carts = level.getEntitiesOfClass(
                AbstractMinecart.class, new AABB(frontPos));
        if (carts.isEmpty()) return;

        // Only one cart is taken per check, even if several stand in the block in front.
        AbstractMinecart cart = carts.get(0);
        // Сохраняем конкретный тип вагонетки (не только minecraft:minecart)
        Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(cart.getType());
        String typeStr = typeId != null ? typeId.toString() : "minecraft:minecart";

        // Время добычи — из таблицы категории, иначе из конфига
        ItemFrame captureFrame = getCategoryFrame(level);
        Item captureCategory = captureFrame != null ? captureFrame.getItem().getItem() : null;
        // A table mineTicks of zero or less falls back to the config value, so a table cannot make
        // mining instant.
        int ticks = VoidMinerLootRegistry.INSTANCE.getTable(captureCategory)
                .filter(t -> t.mineTicks() > 0)
                .map(VoidMinerLootTable::mineTicks)
                .orElse(ServerConfig.VOID_MINER_MINE_TICKS.get());

        // The cart and its contents are discarded; only the entity type id is kept, so any cargo
        // it carried is not restored on ejection.
        cart.discard();
        cartTimers.addLast(ticks);
        cartTypes.addLast(typeStr);
        // Twenty ticks is twice the ten-tick check period, so the next scan cannot grab the same
        // area again straight away.
        captureCooldown = 20; // не перехватываем другую вагонетку ближайшую секунду
        setChanged();
    }

    // ── Выпуск вагонетки ─────────────────────────────────────────────────

    private void tryEject(ServerLevel level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(VoidMinerBlock.FACING);
        BlockPos frontPos = pos.relative(facing);

        // Нужен рельс перед шахтой
        if (!level.getBlockState(frontPos).is(BlockTags.RAILS)) return;

        // Восстанавливаем тип вагонетки по сохранённой строке
        String typeStr = cartTypes.isEmpty() ? "minecraft:minecart" : cartTypes.peekFirst();
        EntityType<?> entityType = EntityType.MINECART;
        var holder = BuiltInRegistries.ENTITY_TYPE.get(Identifier.parse(typeStr));
        if (holder.isPresent()) {
            entityType = holder.get().value();
        }
        Entity cart = entityType.create(level, EntitySpawnReason.NATURAL);
        if (cart == null) return;

        // Добавляем предметы или моба в зависимости от типа вагонетки
        Entity mobPassenger = null;
        // Читаем категорию из рамки
        ItemFrame frame = getCategoryFrame(level);
        if (frame != null) {
            Item categoryItem = frame.getItem().getItem();
            Optional<VoidMinerLootTable> tableOpt =
                    VoidMinerLootRegistry.INSTANCE.getTable(categoryItem);
            if (tableOpt.isPresent()) {
                VoidMinerLootTable table = tableOpt.get();

                // Carts that implement Container get items; every other cart type gets a mob rider
                // instead, even when the table has only item entries.
                if (cart instanceof Container container) {
                    int fortune = getEnchantLevel(level, frame, Enchantments.FORTUNE);
                    fillItemCart(container, table, level, pos, level.getRandom(), fortune);
                } else {
                    int looting = getEnchantLevel(level, frame, Enchantments.LOOTING);
                    mobPassenger = buildMobPassenger(table, level, pos, level.getRandom(), looting);
                }
            }
        }

        // Centred on the rail block and pushed at 0.3 blocks per tick along the facing, so the
        // cart leaves away from the machine.
        cart.setPos(frontPos.getX() + 0.5, frontPos.getY(), frontPos.getZ() + 0.5);
        cart.setDeltaMovement(facing.getStepX() * 0.3, 0, facing.getStepZ() * 0.3);
        level.addFreshEntity(cart);
        AdvancementHelper.grantOwn(level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(pos).inflate(24)), "neri/void_miner");

        // Спавним моба на место вагонетки и сажаем пассажиром
        if (mobPassenger != null) {
            mobPassenger.setPos(cart.getX(), cart.getY(), cart.getZ());
            level.addFreshEntity(mobPassenger);
            // The mob is added to the level before riding so both entities exist when the link is
            // made.
            mobPassenger.startRiding(cart);
        }

        // Timer and type are removed only after a successful spawn, keeping both deques aligned
        // head to head.
        cartTimers.pollFirst();
        if (!cartTypes.isEmpty()) cartTypes.pollFirst();
        // Forty ticks keeps the freshly ejected cart, still standing in front, from being captured
        // back on the next scans.
        captureCooldown = 40; // не перехватываем вагонетку в ближайшие 2 секунды после выпуска
        setChanged();
    }

    // ── Заполнение грузовой вагонетки ────────────────────────────────────

    private static void fillItemCart(Container container, VoidMinerLootTable table,
                                     ServerLevel level, BlockPos pos, RandomSource random, int fortuneBonus) {
        List<VoidMinerLootEntry> pool = table.entries().stream()
                .filter(e -> e.type() == VoidMinerLootEntry.EntryType.ITEM)
                .filter(e -> e.isActiveIn(level, pos))
                .toList();
        if (pool.isEmpty()) return;

        // Upper bound is exclusive, so the roll spans slotsMin to slotsMax + fortuneBonus. With
        // slotsMin 2, slotsMax 4 and fortune 1 the spread is 4, giving 2..5 slots. Math.max keeps
        // nextInt's argument at least 1 when max < min.
        int slots = table.slotsMin() + random.nextInt(Math.max(1, table.slotsMax() - table.slotsMin() + 1 + fortuneBonus));
        slots = Math.min(slots, container.getContainerSize());

        List<Integer> slotList = new ArrayList<>(container.getContainerSize());
        for (int i = 0; i < container.getContainerSize(); i++) slotList.add(i);
        // Перемешиваем (Фишер–Йейтс) для случайного распределения слотов
        for (int i = slotList.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int tmp = slotList.get(i); slotList.set(i, slotList.get(j)); slotList.set(j, tmp);
        }
        for (int s = 0; s < slots; s++) {
            VoidMinerLootEntry entry = weightedRandom(pool, VoidMinerLootEntry::weight, random);
            // A skipped entry still uses up one shuffled slot, so fewer stacks than the rolled
            // slot count can land in the cart.
            if (entry.item() == null) continue;
            // Same formula as the slot count: countMin 1, countMax 3, fortune 2 gives nextInt(5),
            // so 1..5 items. The result can exceed the item's max stack size, since no clamp is
            // applied here.
            int count = entry.countMin() + random.nextInt(Math.max(1, entry.countMax() - entry.countMin() + 1 + fortuneBonus));
            container.setItem(slotList.get(s), new ItemStack(entry.item(), count));
        }
    }

    // ── Выбор моба для вагонетки без контейнера ──────────────────────────

    @Nullable
    private static Entity buildMobPassenger(VoidMinerLootTable table, ServerLevel level,
                                             BlockPos pos, RandomSource random, int lootingBonus) {
        List<VoidMinerLootEntry> pool = table.entries().stream()
                .filter(e -> e.type() == VoidMinerLootEntry.EntryType.MOB)
                .filter(e -> e.isActiveIn(level, pos))
                .toList();
        if (pool.isEmpty()) return null;
        VoidMinerLootEntry entry = weightedRandom(pool, VoidMinerLootEntry::weight, random);
        if (entry.entity() == null) return null;
        return entry.entity().create(level, EntitySpawnReason.NATURAL);
    }

    // ── Утилиты ──────────────────────────────────────────────────────────

    private static int getEnchantLevel(ServerLevel level, ItemFrame frame,
                                        ResourceKey<Enchantment> enchKey) {
        ItemStack stack = frame.getItem();
        if (stack.isEmpty()) return 0;
        ItemEnchantments enchants = stack.get(DataComponents.ENCHANTMENTS);
        if (enchants == null) return 0;
        return level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(enchKey)
                .map(enchants::getLevel)
                .orElse(0);
    }

    private static <T> T weightedRandom(List<T> entries, ToIntFunction<T> weightFn,
                                         RandomSource random) {
        int total = entries.stream().mapToInt(weightFn).sum();
        // With all weights zero the roll would throw, so the first entry is returned instead.
        // Callers pass a non-empty pool, which getFirst requires.
        if (total == 0) return entries.getFirst();
        int roll = random.nextInt(total);
        for (T e : entries) {
            // Cumulative subtraction: weights 3 and 1 give total 4; rolls 0..2 pick the first
            // entry and roll 3 picks the second.
            roll -= weightFn.applyAsInt(e);
            if (roll < 0) return e;
        }
        // Reached only if weights sum inconsistently, for example negative weights; with
        // non-negative weights the loop always returns.
        return entries.getLast();
    }

    // ── Machine status indicator ──────────────────────────────────────────────
    private MachineStatus machineStatus = MachineStatus.OFF;

    public MachineStatus getMachineStatus() { return machineStatus; }

    /** Устанавливает статус шахты и передаёт его смартфрейму. */
    private void setMachineStatus(ServerLevel level, MachineStatus status) {
        this.machineStatus = status;
        // Only a SmartFrameEntity receives the status; plain item frames simply act as the
        // category source.
        if (getCategoryFrame(level) instanceof SmartFrameEntity smart) {
            smart.setMachineStatus(status);
        }
    }

    /** Вычисляет и устанавливает статус шахты на основе текущего состояния. Вызывается из serverTick. */
    private void updateStatus(ServerLevel level, BlockPos pos, BlockState state) {
        Direction machineFacing = state.getValue(VoidMinerBlock.FACING);

        // OFF: структура сломана
        if (!isStructureValid(level, pos, machineFacing)) {
            setMachineStatus(level, MachineStatus.OFF);
            return;
        }

        // OFF: категория не задана или не поддержана (таблицы нет)
        ItemFrame frame = getCategoryFrame(level);
        Item category = frame != null ? frame.getItem().getItem() : null;
        // A category with no table turns the machine OFF, although capture itself does not check
        // this and still takes carts using the config timer.
        if (category == null || VoidMinerLootRegistry.INSTANCE.getTable(category).isEmpty()) {
            setMachineStatus(level, MachineStatus.OFF);
            return;
        }

        // WARN: вагонетка готова к выпуску, но впереди нет рельса — не может выйти
        boolean ejectBlocked = !cartTimers.isEmpty()
                && cartTimers.peekFirst() <= 0
                && !level.getBlockState(pos.relative(machineFacing)).is(BlockTags.RAILS);
        // WARN: очередь заполнена, новые вагонетки не перехватываются
        boolean queueFull = cartTimers.size() >= ServerConfig.VOID_MINER_MAX_CARTS.get();

        setMachineStatus(level, (ejectBlocked || queueFull) ? MachineStatus.WARN : MachineStatus.OK);
    }

    /** Ищет ItemFrame с непустым предметом вокруг шахты (±2 по горизонтали, ±3.5 по вертикали). */
    @Nullable
    private ItemFrame getCategoryFrame(ServerLevel level) {
        // The first frame found with a non-empty item wins; with several frames in range the
        // choice depends on the order the entities are returned.
        AABB scanBox = new AABB(worldPosition).inflate(2, 3.5, 2);
        var frames = level.getEntitiesOfClass(ItemFrame.class, scanBox);
        for (ItemFrame f : frames) {
            if (!f.getItem().isEmpty()) return f;
        }
        return null;
    }

    @Nullable
    public Item getCategoryItem() {
        // Frames can only be scanned on a server level, so clients always get null here.
        if (level == null || level.isClientSide()) return null;
        ItemFrame frame = getCategoryFrame((ServerLevel) level);
        return frame != null ? frame.getItem().getItem() : null;
    }

    public int getQueueSize() { return cartTimers.size(); }

    /** Возвращает оставшиеся тики для вагонетки в голове очереди, или -1 если очередь пуста. */
    public int getHeadRemainingTicks() {
        // -1 marks an empty queue, while 0 means the head is ready and waiting to eject.
        return cartTimers.isEmpty() ? -1 : cartTimers.peekFirst();
    }

    // ── Сохранение данных ────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Timers and types are stored as parallel lists in queue order; loading restores them head
        // first.
        output.putIntArray("cartTimers", cartTimers.stream().mapToInt(i -> i).toArray());
        ValueOutput.TypedOutputList<String> typeList = output.list("cartTypes", Codec.STRING);
        for (String t : cartTypes) typeList.add(t);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Both deques are cleared first so that reloading into a live entity does not append to
        // old entries.
        cartTimers.clear();
        cartTypes.clear();
        input.getIntArray("cartTimers").ifPresent(arr -> { for (int t : arr) cartTimers.addLast(t); });
        input.listOrEmpty("cartTypes", Codec.STRING).stream().forEach(cartTypes::addLast);
    }
}
