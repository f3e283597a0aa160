// Stand-in for the game's Level, so that the mod runs here: block states stored between getMinY() and getMaxY()
// (unset is air), entities, a seeded random source and the game time. setBlock stores and does no neighbour updates.
// What is played or spawned (sounds, particles, level events) is recorded in lists that a run or a test can read.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    /** A sound played in the level. */
    public record PlayedSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound,
                              SoundSource source, float volume, float pitch) {}

    /** Particles spawned in the level. */
    public record SpawnedParticles(ParticleOptions options, double x, double y, double z, int count) {}

    /** A level event (a block breaking, and the like). */
    public record LevelEvent(int type, BlockPos pos, int data) {}

    public final RandomSource random;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SpawnedParticles> particles = new ArrayList<>();
    public final List<LevelEvent> levelEvents = new ArrayList<>();
    private final boolean isClientSide;
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    private long dayTime = 6000;
    private Difficulty difficulty = Difficulty.NORMAL;

    protected Level(boolean isClientSide, long seed) {
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() { return isClientSide; }

    @Override public RandomSource getRandom() { return random; }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public DamageSources damageSources() { return damageSources; }

    /**
     * The height range is fixed here at -64 to 319 for every level, while in the game it comes
     * from the dimension type.
     */
    @Override public int getMinY() { return -64; }

    @Override public int getMaxY() { return 319; }

    // --- blocks ---

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) return false;
        // The flags are ignored here. In the game they choose block updates, client syncing and
        // re-rendering.
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Breaks the block: air takes its place, the break is recorded and, if asked, its item drops. */
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(2001, pos, Block.getId(state));
        // The drop here is one item of the block itself at the block's centre, not the game's
        // loot-table drops. The breaker is not used for anything.
        if (drop && state.getBlock().asItem() != null) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(state.getBlock())));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Full daylight on a block open to the sky at day, else darkness. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        // Light here is only 15 or 0. There is no block light from torches or the like, no dimming
        // towards dusk and no light spreading sideways, unlike the game's light engine. For
        // example, at day time 13000 every position gives 0.
        boolean day = dayTime % 24000 < 12000;
        if (!day) return 0;
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            BlockPos p = new BlockPos(pos.getX(), y, pos.getZ());
            if (getBlockState(p).isSolidRender()) return 0;
        }
        return 15;
    }

    /** Walks the blocks along the ray and stops at the first the context stops at. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(d.x), stepY = (int) Math.signum(d.y), stepZ = (int) Math.signum(d.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ);
        double t = 0;
        Direction face = Direction.UP;
        while (t <= 1.0) {
            BlockPos p = new BlockPos(x, y, z);
            // The stop test takes the whole block cell, not the block's real shape as in the game.
            // So the hit location is where the ray enters the cell, even for a slab or a plant.
            if (context.stopsAt(this, p)) return new BlockHitResult(from.add(d.scale(t)), face, p, false);
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        Vec3 dir = d.normalize();
        return BlockHitResult.miss(to, Direction.getApproximateNearest(dir.x, dir.y, dir.z), BlockPos.containing(to.x, to.y, to.z));
    }

    // --- entities ---

    /** Ticks every entity once, after keeping its old position, and drops the removed ones. */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) seenBy(e, false);
        }
        entities.removeIf(Entity::isRemoved);
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        seenBy(entity, true);
        return true;
    }

    /** Every server player sees every entity of its level here: an entity that comes or goes tells them. */
    private void seenBy(Entity entity, boolean start) {
        for (Entity e : entities) {
            if (entity instanceof ServerPlayer p && e != p) {
                if (start) e.startSeenByPlayer(p);
                else e.stopSeenByPlayer(p);
            }
            if (e instanceof ServerPlayer p && e != entity) {
                if (start) entity.startSeenByPlayer(p);
                else entity.stopSeenByPlayer(p);
            }
        }
    }

    /** Every entity of the level that is not removed, with the parts of multipart entities. */
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : entities) {
            if (e.isRemoved()) continue;
            all.add(e);
            if (e.isMultipartEntity() && e.getParts() != null) {
                for (PartEntity<?> part : e.getParts()) all.add(part);
            }
        }
        return all;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.getBoundingBox().intersects(area) && filter.test(e)) found.add(e);
        }
        return found;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) { return getEntities(except, area, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity e : getAllEntities()) if (e.getId() == id) return e;
        return null;
    }

    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) players.add(p);
        return players;
    }

    public @Nullable Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** The nearest player within distance (any distance when it is negative). */
    public @Nullable Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSqr = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if (p != from && !p.isSpectator() && d < bestSqr) {
                bestSqr = d;
                best = p;
            }
        }
        return best;
    }

    /** Only a server level sends entity events (to the clients); a client's copy gets them through handleEntityEvent. */
    public void broadcastEntityEvent(Entity entity, byte id) {}

    // --- sounds, particles, events ---

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** A sound only this side hears. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        // The distance delay is ignored, and the sound is recorded on either side. The game's
        // server level plays nothing for a local sound.
        playSound(null, x, y, z, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        // The motion is dropped and the count is always 1 here. In the game, a server level shows
        // nothing for addParticle, because only the client draws such particles.
        particles.add(new SpawnedParticles(options, x, y, z, 1));
    }

    public void levelEvent(int type, BlockPos pos, int data) { levelEvents.add(new LevelEvent(type, pos.immutable(), data)); }
}
