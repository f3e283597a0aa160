// Stand-in for the game's ValueOutput (where an entity saves its data), so that the mod runs here.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    <T> void storeNullable(String key, Codec<T> codec, T value);
}
