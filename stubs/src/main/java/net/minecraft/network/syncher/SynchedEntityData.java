// Stand-in for the game's SynchedEntityData, so that the mod runs here. There is no network here,
// so the values simply stay on the entity: a value must be defined before it is read or set. A client's copy of an
// entity gets the values that differ from their defaults, as the game's spawn packet hands them over.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<Integer, Object> values;
    private final Map<Integer, Object> defaults;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
        this.defaults = new HashMap<>(values);
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner,
                                                    EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Synced data " + key.id() + " is not defined");
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Synced data " + key.id() + " is not defined");
        values.put(key.id(), value);
    }

    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> changed = new ArrayList<>();
        values.forEach((id, value) -> {
            if (!Objects.equals(value, defaults.get(id))) changed.add(new DataValue<>(id, value));
        });
        return changed;
    }

    public void assignValues(List<DataValue<?>> changed) {
        for (DataValue<?> value : changed) values.put(value.id(), value.value());
    }

    /** One synced value as a packet carries it. */
    public record DataValue<T>(int id, T value) {
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.put(key.id(), value) != null) throw new IllegalArgumentException("Duplicate id " + key.id());
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
