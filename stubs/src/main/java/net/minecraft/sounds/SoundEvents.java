// Stand-in for the game's SoundEvents: the game's own sounds that the mod names, registered under minecraft: ids,
// so that the mod runs here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Each constant is registered into BuiltInRegistries.SOUND_EVENT when this class initializes; the
 * Holder constants wrap that registered event in a new Holder.Reference built here.
 */
public final class SoundEvents {
    private SoundEvents() {}

    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("item.armor.equip_netherite");
    public static final Holder<SoundEvent> GENERIC_DRINK = registerForHolder("entity.generic.drink");
    public static final Holder<SoundEvent> GENERIC_EAT = registerForHolder("entity.generic.eat");
    public static final SoundEvent ARMADILLO_SCUTE_DROP = register("entity.armadillo.scute_drop");
    public static final SoundEvent GRASS_PLACE = register("block.grass.place");
    public static final SoundEvent GRASS_STEP = register("block.grass.step");
    public static final SoundEvent STONE_STEP = register("block.stone.step");
    public static final SoundEvent WOOD_STEP = register("block.wood.step");
    public static final SoundEvent HORSE_EAT = register("entity.horse.eat");
    public static final SoundEvent PHANTOM_SWOOP = register("entity.phantom.swoop");
    public static final SoundEvent RAVAGER_STEP = register("entity.ravager.step");
    public static final SoundEvent SLIME_SQUISH = register("entity.slime.squish");
    public static final SoundEvent SWEET_BERRY_BUSH_PICK_BERRIES = register("block.sweet_berry_bush.pick_berries");
    public static final SoundEvent TURTLE_LAY_EGG = register("entity.turtle.lay_egg");

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder<SoundEvent> registerForHolder(String name) {
        return new Holder.Reference<>(register(name));
    }

    /**
     * An empty body: a call to it only forces this class to initialize, which runs the
     * registrations above.
     */
    public static void bootstrap() {}
}
