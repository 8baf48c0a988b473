// Stand-in for NeoForge's SimpleEnergyHandler: an int energy store with a capacity and per-call insert/extract limits.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Holds int energy up to capacity; insert moves at most maxInsert and the free space, records undo
 * in the transaction, and calls onEnergyChanged only at root commit.
 */
public class SimpleEnergyHandler implements EnergyHandler {
    private final int capacity, maxInsert, maxExtract;
    private int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    protected void onEnergyChanged(int previousAmount) {}

    public int getAmountAsInt() { return energy; }

    @Override public long getAmountAsLong() { return energy; }

    public void set(int amount) {
        int prev = energy;
        energy = amount;
        if (prev != amount) onEnergyChanged(prev);
    }

    @Override public int insert(int amount, TransactionContext tx) {
        int moved = Math.max(0, Math.min(amount, Math.min(maxInsert, capacity - energy)));
        if (moved > 0) change(energy + moved, tx);
        return moved;
    }

    private void change(int next, TransactionContext tx) {
        int prev = energy;
        energy = next;
        tx.onRollback(() -> energy = prev);
        tx.onRootCommit(() -> onEnergyChanged(prev));
    }

    public void serialize(ValueOutput out) { out.putInt("energy", energy); }

    public void deserialize(ValueInput in) { energy = in.getIntOr("energy", 0); }
}
