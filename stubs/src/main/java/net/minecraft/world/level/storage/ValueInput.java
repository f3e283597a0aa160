// Stand-in for the game's ValueInput (what an entity loads its data from), so that the mod runs here.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    int getIntOr(String key, int fallback);

    boolean getBooleanOr(String key, boolean fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    String getStringOr(String key, String fallback);

    <T> Optional<T> read(String key, Codec<T> codec);
}
