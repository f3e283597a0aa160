/*
 * Checks, after the mod loads, that its sounds and items reached the game's registries. The first
 * test walks ModSounds' public DeferredHolder fields. It checks that each one resolves to a
 * SoundEvent whose location equals the holder id and that the registry holds that same instance.
 * It then adds one voice sound per scan entry and requires the alterna namespace to hold exactly
 * those sounds. The second test looks up the scan icons of named entries and four item ids.
 */
package com.lansaza.alterna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.scanner.ScanEntries;
import com.lansaza.alterna.sound.ModSounds;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.Test;

/** L1, L2: the host constructs the mod, and its registers fill the game's registries. */
class LoadingTest {

    @Test
    void loadingRegistersEveryModSound() throws IllegalAccessException {
        // load() returns the mod container, so its id is checked here before any registry is read.
        assertEquals("alterna", StandInLauncher.load().getModId());

        int fixed = 0;
        for (Field f : ModSounds.class.getFields()) {
            // Only fields typed exactly DeferredHolder are counted, so other public fields such as
            // SCAN_VOICES are skipped.
            if (f.getType() != DeferredHolder.class) continue;
            // A null receiver only works for static fields; an instance field would throw
            // NullPointerException.
            DeferredHolder<?, ?> holder = (DeferredHolder<?, ?>) f.get(null);
            SoundEvent sound = (SoundEvent) holder.get();
            assertEquals(holder.getId(), sound.location());
            assertSame(sound, BuiltInRegistries.SOUND_EVENT.getValue(holder.getId()));
            fixed++;
        }
        // Adding or removing a fixed sound holder in ModSounds means changing this count of 19.
        assertEquals(19, fixed);

        int voices = 0;
        for (ScanEntries.Entry e : ScanEntries.all()) {
            Identifier id = Alterna.id("scanner.voice." + e.id());
            assertSame(BuiltInRegistries.SOUND_EVENT.getValue(id), ModSounds.SCAN_VOICES.get(e.id()).get());
            voices++;
        }
        long modSounds = BuiltInRegistries.SOUND_EVENT.keySet().stream()
                .filter(id -> id.getNamespace().equals("alterna")).count();
        // Any alterna sound registered outside these two sources breaks the equality; with 11
        // entries the namespace would need exactly 30.
        assertEquals(fixed + voices, modSounds);
    }

    /** I5: the items the code names exist, the scan icons of the things in the game among them. */
    @Test
    void itemsTheCodeNamesAreRegistered() {
        StandInLauncher.load();
        for (String id : List.of("cragback", "tetra", "tetra_nest", "climbing_zombie", "armor_overlord", "weavecap",
                "lichen_grass", "ember_cap", "violet_bush", "white_currant", "purple_sugar_cane")) {
            ScanEntries.Entry entry = null;
            // The last entry with a matching id wins; with no match, entry stays null and the next
            // line throws NullPointerException rather than failing an assertion.
            for (ScanEntries.Entry e : ScanEntries.all()) if (e.id().equals(id)) entry = e;
            assertTrue(BuiltInRegistries.ITEM.containsKey(entry.icon()), "icon of " + id + ": " + entry.icon());
        }
        for (String id : List.of("scanner", "crag_plate", "white_currant_berries", "overlord_grapple")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(Alterna.id(id)), id);
        }
    }
}
