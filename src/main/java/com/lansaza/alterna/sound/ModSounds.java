/*
 * Registers the mod's sound events with a deferred registry that the mod attaches to its event
 * bus. Fixed entity and scanner sounds are queued as static fields, then a static block adds one
 * voice-line sound per scanner entry. Each holder resolves to its SoundEvent only after the
 * registry event fires. Calling register(IEventBus) first loads the class, so every entry is
 * queued before the registry is attached.
 */
package com.lansaza.alterna.sound;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.scanner.ScanEntries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    private ModSounds() {}

    /**
     * Every holder below queues its entry here when the class loads, so the sound events are only
     * created once this register is attached to the bus and the registry event fires.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "alterna");

    // --- Tetra sounds ---
    public static final DeferredHolder<SoundEvent, SoundEvent> TETRA_AMBIENT = register("entity.tetra.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> TETRA_HURT = register("entity.tetra.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> TETRA_DEATH = register("entity.tetra.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> TETRA_FLAP = register("entity.tetra.flap");

    // --- Cragback sounds ---
    public static final DeferredHolder<SoundEvent, SoundEvent> CRAGBACK_AMBIENT = register("entity.cragback.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRAGBACK_HURT = register("entity.cragback.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRAGBACK_DEATH = register("entity.cragback.death");

    // --- Armor Overlord ----------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> OVERLORD_AMBIENT = register("entity.armor_overlord.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> OVERLORD_HURT = register("entity.armor_overlord.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> OVERLORD_DEATH = register("entity.armor_overlord.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> OVERLORD_ROAR = register("entity.armor_overlord.roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> OVERLORD_STEP = register("entity.armor_overlord.step");
    public static final DeferredHolder<SoundEvent, SoundEvent> OVERLORD_HOOK = register("entity.armor_overlord.hook");
    public static final DeferredHolder<SoundEvent, SoundEvent> OVERLORD_STOMP = register("entity.armor_overlord.stomp");
    public static final DeferredHolder<SoundEvent, SoundEvent> OVERLORD_DEFLECT = register("entity.armor_overlord.deflect");

    // --- Scanner ---
    public static final DeferredHolder<SoundEvent, SoundEvent> SCAN_LOOP = register("item.scanner.loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> SCAN_COMPLETE = register("item.scanner.complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> SCAN_FAIL = register("item.scanner.fail");
    public static final DeferredHolder<SoundEvent, SoundEvent> SCAN_PANEL = register("item.scanner.panel");
    /** Per-entry voice lines, keyed by {@link com.lansaza.alterna.scanner.ScanEntries.Entry#id()}. */
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> SCAN_VOICES = new HashMap<>();

    /**
     * Queues a variable-range sound whose location comes from Alterna.id(name), so a field's path
     * string must match the sound definition name. The event is built lazily by the supplier when
     * the registry event runs, not here.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(Alterna.id(name)));
    }

    static {
        // Runs after all field initializers above, since static initializers execute in textual
        // order. Each entry id becomes the name "scanner.voice.<id>". An id repeated in
        // ScanEntries.all() would replace the earlier map value under the same key.
        for (ScanEntries.Entry e : ScanEntries.all()) {
            SCAN_VOICES.put(e.id(), register("scanner.voice." + e.id()));
        }
    }

    /**
     * Referencing ModSounds here triggers class initialization, so the fixed holders and all
     * scanner voice entries are queued before the register is attached.
     */
    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
