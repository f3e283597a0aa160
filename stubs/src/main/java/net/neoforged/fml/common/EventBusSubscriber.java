// Stand-in for NeoForge's @EventBusSubscriber, so that the mod runs here: the loader registers the static
// @SubscribeEvent methods of such a class on the game bus, or on the mod bus when bus is MOD.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid();

    Bus bus() default Bus.GAME;

    enum Bus { GAME, MOD }
}
