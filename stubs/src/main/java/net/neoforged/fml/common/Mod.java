// Stand-in for NeoForge's @Mod, which marks a mod's entry class, so that the mod runs here.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id, as neoforge.mods.toml declares it. */
    String value();

    /** The sides on which the loader constructs this class. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
