/*
 * Checks the scanner's lookups by entity and by block id. One entry serves a whole family of ids,
 * and a lookup for an id that has no entry of that kind returns null.
 */
package com.lansaza.alterna.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ScanEntriesTest {

    @Test
    void lookupsResolveAFamilyToOneEntry() {
        ScanEntries.Entry tetra = ScanEntries.forEntity(Identifier.parse("alterna:tetra"));
        assertEquals("tetra", tetra.id());
        assertEquals(ScanEntries.Category.FAUNA, tetra.category());
        assertEquals("scanner.alterna.tetra.title", tetra.titleKey());

        // A log id resolves to the weavecap family entry, not to an entry per block.
        ScanEntries.Entry weavecap = ScanEntries.forBlock(Identifier.parse("alterna:weavecap_log"));
        assertEquals("weavecap", weavecap.id());
        // assertSame requires the sprout to give the very same entry object as the log, not an
        // equal copy.
        assertSame(weavecap, ScanEntries.forBlock(Identifier.parse("alterna:weavecap_sprout")));
        // The nest is fauna, reached through its block only.
        assertEquals("tetra_nest", ScanEntries.forBlock(Identifier.parse("alterna:tetra_nest")).id());
        // The nest's id used as an entity gives null, so the entity lookup does not fall back to
        // the block table.
        assertNull(ScanEntries.forEntity(Identifier.parse("alterna:tetra_nest")));
    }
}
