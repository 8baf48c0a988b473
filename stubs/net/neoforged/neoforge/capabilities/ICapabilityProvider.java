// Stand-in for NeoForge's ICapabilityProvider: answers a capability for one object and context (e.g. a side).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
