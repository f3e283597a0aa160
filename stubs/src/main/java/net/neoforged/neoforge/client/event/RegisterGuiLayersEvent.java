// Stand-in for NeoForge's RegisterGuiLayersEvent, posted on the mod bus while the client loads, so that the mod runs
// here: it places layers among the HUD's layers.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    private final List<Map.Entry<Identifier, GuiLayer>> layers;

    public RegisterGuiLayersEvent(List<Map.Entry<Identifier, GuiLayer>> layers) {
        this.layers = layers;
    }

    /** Just above the layer other. */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getKey().equals(other)) {
                layers.add(i + 1, Map.entry(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("No GUI layer " + other);
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) { layers.add(Map.entry(id, layer)); }
}
