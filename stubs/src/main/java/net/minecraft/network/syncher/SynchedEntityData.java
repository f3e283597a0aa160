// Stand-in for the game's SynchedEntityData, so that the mod runs here. One copy of an entity plays both sides here,
// so the values simply stay on the entity: a value must be defined before it is read or set.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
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
