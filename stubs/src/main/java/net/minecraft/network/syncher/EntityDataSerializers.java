// Stand-in for the game's EntityDataSerializers, so that the mod runs here.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
}
