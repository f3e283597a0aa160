// Stand-in for the game's FlyingAnimal, so that the mod runs here.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
    boolean isFlying();
}
