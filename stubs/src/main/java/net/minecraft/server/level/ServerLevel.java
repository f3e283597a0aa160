// Stand-in for the game's ServerLevel, so that the mod runs here: the server side of a level, which is also what
// world generation writes to. tick() advances the time, gives random ticks to blocks, ticks every entity and drops
// removed ones. No client is here to get the entity events it broadcasts: they are recorded, as sounds are.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Random ticks per 16x16x16 section per tick, as the game's default rule. */
    public static final int RANDOM_TICK_SPEED = 3;

    /** An entity event sent to the clients. */
    public record EntityEvent(Entity entity, byte id) {}

    /** The entity events broadcast, in order; the server's own copy of the entity never handles them. */
    public final List<EntityEvent> entityEvents = new ArrayList<>();
    private final long seed;
    private boolean mobGriefing = true;
    private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();

    public ServerLevel(long seed) {
        super(false, seed);
        this.seed = seed;
    }

    public long getSeed() { return seed; }

    @Override
    public void broadcastEntityEvent(Entity entity, byte id) { entityEvents.add(new EntityEvent(entity, id)); }

    @Override public ServerLevel getLevel() { return this; }

    @Override
    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }

    /** The chunk, made on first use with the plains biome throughout. */
    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> {
            Holder<Biome> plains = registryAccess().lookupOrThrow(Registries.BIOME)
                    .get(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"))).orElseThrow();
            return new ChunkAccess(this, pos, plains);
        });
    }

    public boolean isMobGriefing() { return mobGriefing; }

    public void setMobGriefing(boolean mobGriefing) { this.mobGriefing = mobGriefing; }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(getDifficulty()); }

    @Override
    public void addFreshEntityWithPassengers(Entity entity) { addFreshEntity(entity); }

    public int sendParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy,
                             double dz, double speed) {
        particles.add(new SpawnedParticles(options, x, y, z, count));
        return count;
    }

    public void tick() {
        gameTime++;
        setDayTime(getDayTime() + 1);
        // Each block of a section has RANDOM_TICK_SPEED chances in 4096 of a random tick.
        List<BlockPos> positions = new ArrayList<>(blocks.keySet());
        for (BlockPos pos : positions) {
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking() && random.nextInt(4096) < RANDOM_TICK_SPEED) {
                state.randomTick(this, pos, random);
            }
        }
        tickEntities();
    }
}
