// Stand-in for the game's SoundEvents: the game's own sounds that the mod names, registered under minecraft: ids,
// so that the mod runs here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("item.armor.equip_netherite");

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder<SoundEvent> registerForHolder(String name) {
        return new Holder.Reference<>(register(name));
    }

    public static void bootstrap() {}
}
