// Stand-in for NeoForge's Transaction: changes made in it are undone on close unless it was committed.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing checks nesting order or a root already open, unlike NeoForge, which throws.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private final Transaction parent;
    private final List<Runnable> undo = new ArrayList<>();
    private final List<Runnable> afterRoot = new ArrayList<>();
    private boolean closed;

    private Transaction(Transaction parent) { this.parent = parent; }

    public static Transaction openRoot() { return new Transaction(null); }

    /** Opens a transaction nested in parent, or a root one when parent is null. */
    public static Transaction open(TransactionContext parent) { return new Transaction((Transaction) parent); }

    @Override public void onRollback(Runnable action) { undo.add(action); }

    @Override public void onRootCommit(Runnable action) { afterRoot.add(action); }

    public void commit() {
        if (closed) throw new IllegalStateException("Transaction already closed");
        closed = true;
        if (parent != null) {
            parent.undo.addAll(undo);
            parent.afterRoot.addAll(afterRoot);
        } else {
            afterRoot.forEach(Runnable::run);
        }
    }

    @Override public void close() {
        if (closed) return;
        closed = true;
        for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
    }
}
