package com.lansaza.alterna.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ScanEntriesTest {

    @Test
    void lookupsResolveAFamilyToOneEntry() {
        ScanEntries.Entry tetra = ScanEntries.forEntity(Identifier.parse("alterna:tetra"));
        assertEquals("tetra", tetra.id());
        assertEquals(ScanEntries.Category.FAUNA, tetra.category());
        assertEquals("scanner.alterna.tetra.title", tetra.titleKey());

        ScanEntries.Entry weavecap = ScanEntries.forBlock(Identifier.parse("alterna:weavecap_log"));
        assertEquals("weavecap", weavecap.id());
        assertSame(weavecap, ScanEntries.forBlock(Identifier.parse("alterna:weavecap_sprout")));
        // The nest is fauna, reached through its block only.
        assertEquals("tetra_nest", ScanEntries.forBlock(Identifier.parse("alterna:tetra_nest")).id());
        assertNull(ScanEntries.forEntity(Identifier.parse("alterna:tetra_nest")));
    }

    @Test
    void unknownIdsGiveNull() {
        assertNull(ScanEntries.forEntity(Identifier.parse("minecraft:zombie")));
        assertNull(ScanEntries.forBlock(Identifier.parse("alterna:tetra")));
    }

    @Test
    void allKeepsDeclarationOrder() {
        List<String> ids = new ArrayList<>();
        ScanEntries.all().forEach(e -> ids.add(e.id()));
        assertEquals(20, ids.size());
        assertEquals(List.of("cragback", "tetra", "tetra_nest", "climbing_zombie", "armor_overlord", "weavecap"),
                ids.subList(0, 6));
        assertEquals("vitalroot", ids.get(ids.size() - 1));
    }
}
