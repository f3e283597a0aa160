package com.lansaza.alterna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lansaza.alterna.scanner.ScanEntries;
import com.lansaza.alterna.sound.ModSounds;

import java.lang.reflect.Field;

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
        assertEquals("alterna", StandInLauncher.load().getModId());

        int fixed = 0;
        for (Field f : ModSounds.class.getFields()) {
            if (f.getType() != DeferredHolder.class) continue;
            DeferredHolder<?, ?> holder = (DeferredHolder<?, ?>) f.get(null);
            SoundEvent sound = (SoundEvent) holder.get();
            assertEquals(holder.getId(), sound.location());
            assertSame(sound, BuiltInRegistries.SOUND_EVENT.getValue(holder.getId()));
            fixed++;
        }
        assertEquals(19, fixed);

        int voices = 0;
        for (ScanEntries.Entry e : ScanEntries.all()) {
            Identifier id = Alterna.id("scanner.voice." + e.id());
            assertSame(BuiltInRegistries.SOUND_EVENT.getValue(id), ModSounds.SCAN_VOICES.get(e.id()).get());
            voices++;
        }
        long modSounds = BuiltInRegistries.SOUND_EVENT.keySet().stream()
                .filter(id -> id.getNamespace().equals(Alterna.MODID)).count();
        assertEquals(fixed + voices, modSounds);
    }
}
