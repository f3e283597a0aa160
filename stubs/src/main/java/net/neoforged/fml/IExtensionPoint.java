// Stand-in for NeoForge's IExtensionPoint, the marker of what a mod container can hold, so that the mod runs here.
package net.neoforged.fml;

public interface IExtensionPoint {
}
