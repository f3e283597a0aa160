/*
 * Holds a fixed table of scanner entries, each with a category, an icon item id and a voice clip
 * length, built once in a static initializer. Every add call files the same Entry under its own id
 * and under every entity type id and block id it lists. A scan of any listed mob or block
 * therefore resolves to one shared entry. The lookups return null for unlisted ids, and all()
 * walks the entries in the order they were added.
 */
package com.lansaza.alterna.scanner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Static database of scannable things, looked up by entity type id (for mob
 * scans) or by block id (for flora scans).
 */
public final class ScanEntries {
    public enum Category { FAUNA, FLORA }

    /**
     * voiceSeconds is a clip length in seconds. titleKey and textKey build translation keys from
     * id; for example, id "tetra" gives "scanner.alterna.tetra.title".
     */
    public record Entry(String id, Category category, Identifier icon, float voiceSeconds) {
        public String titleKey() { return "scanner.alterna." + id + ".title"; }
        public String textKey() { return "scanner.alterna." + id + ".text"; }
    }

    /**
     * Insertion order is kept, so all() yields fauna first and then flora, as declared below. A
     * repeated id would replace the value but keep its first position.
     */
    private static final Map<String, Entry> BY_ID = new LinkedHashMap<>();
    /**
     * Several keys can point to one Entry. An id listed under two entries maps to whichever add
     * ran last.
     */
    private static final Map<Identifier, Entry> BY_ENTITY = new HashMap<>();
    private static final Map<Identifier, Entry> BY_BLOCK = new HashMap<>();

    /**
     * Every string goes through Identifier.parse, which throws on malformed text, so a bad string
     * here would fail class initialization.
     */
    private static void add(String id, Category cat, String icon, float sec,
                            String[] entities, String[] blocks) {
        // The icon is only parsed and stored; nothing here checks that such an item exists.
        Entry entry = new Entry(id, cat, Identifier.parse(icon), sec);
        BY_ID.put(id, entry);
        for (String e : entities) BY_ENTITY.put(Identifier.parse(e), entry);
        for (String b : blocks) BY_BLOCK.put(Identifier.parse(b), entry);
    }

    static {
        // --- Fauna: one entity each (plus the tetra nest block) ---
        add("cragback", Category.FAUNA,
                "alterna:cragback_spawn_egg", 19.21F,
                new String[]{"alterna:cragback"}, new String[]{});
        add("tetra", Category.FAUNA,
                "alterna:tetra_spawn_egg", 18.75F,
                new String[]{"alterna:tetra"}, new String[]{});
        // This is a FAUNA entry reached only through a block id, since it lists no entity ids.
        add("tetra_nest", Category.FAUNA,
                "alterna:tetra_nest", 14.46F,
                new String[]{}, new String[]{"alterna:tetra_nest"});
        add("climbing_zombie", Category.FAUNA,
                "alterna:climbing_zombie_spawn_egg", 12.24F,
                new String[]{"alterna:climbing_zombie"}, new String[]{});
        add("armor_overlord", Category.FAUNA,
                "alterna:armor_overlord_spawn_egg", 31.77F,
                new String[]{"alterna:armor_overlord"}, new String[]{});

        // --- Flora: each entry covers a family of blocks ---
        add("weavecap", Category.FLORA,
                "alterna:weavecap_cap", 15.03F,
                new String[]{}, new String[]{"alterna:weavecap_log", "alterna:weavecap_wood",
                        "alterna:weavecap_cap", "alterna:weavecap_gills", "alterna:weavecap_sprout"});
        add("lichen_grass", Category.FLORA,
                "alterna:lichen_grass", 14.35F,
                new String[]{}, new String[]{"alterna:lichen_grass", "alterna:tall_lichen_grass",
                        "alterna:lichen_turf"});
        add("ember_cap", Category.FLORA,
                "alterna:ember_cap", 12.52F,
                new String[]{}, new String[]{"alterna:ember_cap"});
        add("violet_bush", Category.FLORA,
                "alterna:violet_bush", 10.7F,
                new String[]{}, new String[]{"alterna:violet_bush", "alterna:violet_leaves"});
        add("white_currant", Category.FLORA,
                "alterna:white_currant_berries", 10.7F,
                new String[]{}, new String[]{"alterna:white_currant_berry_bush"});
        // The upright and hanging forms of star lily share this one entry.
        add("star_lily", Category.FLORA,
                "alterna:star_lily", 14.67F,
                new String[]{}, new String[]{"alterna:star_lily", "alterna:star_lily_vine",
                        "alterna:hanging_star_lily", "alterna:hanging_star_lily_plant"});
        add("canopra", Category.FLORA,
                "alterna:canopra_sapling", 12.2F,
                new String[]{}, new String[]{"alterna:canopra_log", "alterna:canopra_leaves",
                        "alterna:canopra_sapling"});
        add("goblet_tree", Category.FLORA,
                "alterna:goblet_log", 13.56F,
                new String[]{}, new String[]{"alterna:goblet_log", "alterna:goblet_wood",
                        "alterna:goblet_membrane"});
        add("rootshroom", Category.FLORA,
                "alterna:rootshroom_fungus", 13.22F,
                new String[]{}, new String[]{"alterna:rootshroom_stem", "alterna:rootshroom_leaves",
                        "alterna:rootshroom_light", "alterna:rootshroom_fungus"});
        add("enoki", Category.FLORA,
                "alterna:enoki_mushroom", 11.66F,
                new String[]{}, new String[]{"alterna:enoki_mushroom", "alterna:enoki_mushroom_wall"});
        add("cloudberry", Category.FLORA,
                "alterna:cloud_berries", 10.34F,
                new String[]{}, new String[]{"alterna:cloudberry_vines", "alterna:cloudberry_vines_plant"});
        add("daze", Category.FLORA,
                "alterna:short_daze", 10.36F,
                new String[]{}, new String[]{"alterna:short_daze", "alterna:tall_daze"});
        add("wild_moss", Category.FLORA,
                "alterna:wild_moss_block", 10.57F,
                new String[]{}, new String[]{"alterna:wild_moss_block", "alterna:wild_moss_carpet",
                        "alterna:wild_hanging_moss"});
        add("purple_sugar_cane", Category.FLORA,
                "alterna:purple_sugar_cane", 8.97F,
                new String[]{}, new String[]{"alterna:purple_sugar_cane"});
        add("vitalroot", Category.FLORA,
                "alterna:vitalroot", 9.21F,
                new String[]{}, new String[]{"alterna:vitalroot", "alterna:vitalroot_block"});
    }

    private ScanEntries() {}

    @Nullable
    public static Entry forEntity(Identifier entityType) {
        // Keyed by the entity type's registry id. Any unlisted type, vanilla mobs included,
        // returns null.
        return BY_ENTITY.get(entityType);
    }

    @Nullable
    public static Entry forBlock(Identifier blockId) {
        // Keyed by block registry id, so every block in a family resolves to the family's single
        // entry.
        return BY_BLOCK.get(blockId);
    }

    public static Iterable<Entry> all() {
        // Returns the map's live values view rather than a copy, in insertion order.
        return BY_ID.values();
    }
}
