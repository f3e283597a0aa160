// Part of the stand-in for the game's saved data, so that the mod runs here: a key/value map that an entity saves
// to and loads from, in memory.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ValueStore implements ValueOutput, ValueInput {
    private final Map<String, Object> values = new HashMap<>();

    @Override public void putInt(String key, int value) { values.put(key, value); }

    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }

    @Override public void putFloat(String key, float value) { values.put(key, value); }

    @Override public void putDouble(String key, double value) { values.put(key, value); }

    @Override public void putString(String key, String value) { values.put(key, value); }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        // The codec is not used: the value object itself is stored, where the game encodes it with
        // the codec.
        if (value != null) values.put(key, value);
    }

    public boolean contains(String key) { return values.containsKey(key); }

    @Override
    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Integer i ? i : fallback;
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Boolean b ? b : fallback;
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return values.get(key) instanceof Float f ? f : fallback;
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return values.get(key) instanceof Double d ? d : fallback;
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object v = values.get(key);
        // Nothing is decoded: only a stored object of the codec's type is returned.
        return codec.type().isInstance(v) ? Optional.of(codec.type().cast(v)) : Optional.empty();
    }
}
