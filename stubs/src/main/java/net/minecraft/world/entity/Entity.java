// Stand-in for the game's Entity, so that the mod runs here: id, UUID, position and previous position, rotations,
// motion, a box from its dimensions, block and entity collision with stepping, fall distance, synced data, sounds,
// removal, and save/load through ValueOutput/ValueInput.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    /** Hands out entity ids; multipart mobs reserve a run of ids for their parts. */
    protected static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    public final RandomSource random;
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = new BlockPos(0, 0, 0);
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public boolean noPhysics;
    public int tickCount;
    public double fallDistance;
    private boolean noGravity;
    private boolean silent;
    private boolean invisible;
    private boolean shiftKeyDown;
    private @Nullable Vec3 stuckSpeedMultiplier;
    private @Nullable RemovalReason removalReason;
    private @Nullable Vec3 interpolationPos;
    private float interpolationYRot;
    private float interpolationXRot;
    private int ticksFrozen;
    private double walkDist;
    private double nextStep = 1.0;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Seeding from the level's random makes runs repeat for a fixed level seed. The game gives
        // each entity its own unseeded random.
        this.random = RandomSource.create(level.random.nextLong());
        // These are two raw longs, without the version-4 bits that the game's entity UUIDs carry.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    // --- identity ---

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public RandomSource getRandom() { return random; }

    public boolean is(Entity other) { return this == other; }

    public Component getDisplayName() { return Component.translatable(type.getDescriptionId()); }

    public SynchedEntityData getEntityData() { return entityData; }

    // --- position and rotation ---

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return blockPosition; }

    /** The block the entity stands on. */
    public BlockPos getOnPos() { return BlockPos.containing(getX(), getY() - 0.2, getZ()); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places and turns the entity with no motion in between. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    /** Where the server says the entity is now; a client entity moves there during its next tick. */
    public void moveOrInterpolateTo(Vec3 pos, float yRot, float xRot) {
        interpolationPos = pos;
        interpolationYRot = yRot;
        interpolationXRot = xRot;
    }

    /** Takes the step the server sent, if one is waiting. */
    protected void applyInterpolation() {
        if (interpolationPos == null) return;
        // The whole step is applied at once, where the game spreads it over several ticks.
        setPos(interpolationPos);
        setYRot(interpolationYRot);
        setXRot(interpolationXRot);
        interpolationPos = null;
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getPosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ()));
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getYHeadRot() { return 0.0F; }

    public void setYHeadRot(float yHeadRot) {}

    public Vec3 getViewVector(float partial) {
        return Vec3.directionFromRotation(Mth.lerp(partial, xRotO, xRot), Mth.lerp(partial, yRotO, yRot));
    }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    // --- size ---

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB bb) { this.bb = bb; }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        // This always uses the standing pose. The game asks for the entity's current pose.
        dimensions = getDimensions(Pose.STANDING);
        bb = dimensions.makeBoundingBox(getX(), getY(), getZ());
    }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    public float getEyeHeight() { return dimensions.eyeHeight(); }

    public double getEyeY() { return getY() + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partial) { return getPosition(partial).add(0, getEyeHeight(), 0); }

    // --- motion ---

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void addDeltaMovement(Vec3 v) { setDeltaMovement(deltaMovement.add(v)); }

    public void push(double x, double y, double z) { addDeltaMovement(new Vec3(x, y, z)); }

    /** Two overlapping entities push each other apart. */
    public void push(Entity other) {
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        double f = Math.min(1.0, 1.0 / d) * 0.05;
        dx = dx / d * f;
        dz = dz / d * f;
        if (isPushable()) push(-dx, 0, -dz);
        if (other.isPushable()) other.push(dx, 0, dz);
    }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0; }

    public double getGravity() { return noGravity ? 0.0 : getDefaultGravity(); }

    public float maxUpStep() { return 0.0F; }

    /** Adds the input, scaled by amount and turned by the yaw, to the motion. */
    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        addDeltaMovement(new Vec3(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    /** Moves by movement as far as blocks and colliding entities allow, stepping up low ledges. */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        if (stuckSpeedMultiplier != null) {
            movement = movement.multiply(stuckSpeedMultiplier);
            stuckSpeedMultiplier = null;
            setDeltaMovement(Vec3.ZERO);
        }
        Vec3 allowed = collide(movement);
        setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean xHit = Math.abs(movement.x - allowed.x) > 1.0E-5;
        boolean zHit = Math.abs(movement.z - allowed.z) > 1.0E-5;
        horizontalCollision = xHit || zHit;
        verticalCollision = Math.abs(movement.y - allowed.y) > 1.0E-5;
        onGround = verticalCollision && movement.y < 0;
        BlockPos on = getOnPos();
        BlockState below = level.getBlockState(on);
        checkFallDamage(allowed.y, onGround, below, on);
        walkDist += Math.sqrt(allowed.x * allowed.x + allowed.z * allowed.z);
        if (onGround && walkDist > nextStep && !below.isAir()) {
            nextStep = walkDist + 1.0;
            playStepSound(on, below);
        }
        Vec3 v = getDeltaMovement();
        // A vertical hit always stops y motion here. The game lets the block below decide, which
        // is how slime blocks and beds bounce.
        setDeltaMovement(xHit ? 0 : v.x, verticalCollision ? 0 : v.y, zHit ? 0 : v.z);
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        float step = maxUpStep();
        List<AABB> obstacles = obstacles(box.expandTowards(movement).expandTowards(new Vec3(0, step, 0)));
        Vec3 result = collideWith(movement, box, obstacles);
        boolean blocked = result.x != movement.x || result.z != movement.z;
        boolean grounded = onGround || movement.y < 0 && result.y != movement.y;
        if (step > 0 && blocked && grounded) {
            Vec3 up = collideWith(new Vec3(0, step, 0), box, obstacles);
            Vec3 across = collideWith(new Vec3(movement.x, 0, movement.z), box.move(up), obstacles);
            Vec3 down = collideWith(new Vec3(0, -up.y + Math.min(0, movement.y), 0), box.move(up).move(across), obstacles);
            Vec3 stepped = up.add(across).add(down);
            if (stepped.horizontalDistanceSqr() > result.horizontalDistanceSqr() + 1.0E-7) result = stepped;
        }
        return result;
    }

    private List<AABB> obstacles(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(Mth.floor(area.minX), Mth.floor(area.minY) - 1, Mth.floor(area.minZ),
                Mth.floor(area.maxX), Mth.floor(area.maxY), Mth.floor(area.maxZ))) {
            // Any non-empty collision shape counts as a whole cube here, where the game collides
            // with the shape itself.
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) boxes.add(new AABB(p));
        }
        for (Entity e : level.getEntities(this, area, e -> e.canBeCollidedWith(this))) boxes.add(e.getBoundingBox());
        return boxes;
    }

    private static Vec3 collideWith(Vec3 movement, AABB box, List<AABB> obstacles) {
        double dy = movement.y;
        for (AABB o : obstacles) dy = clip(1, box, o, dy);
        box = box.move(0, dy, 0);
        double dx = movement.x;
        double dz = movement.z;
        if (Math.abs(dx) < Math.abs(dz)) {
            for (AABB o : obstacles) dz = clip(2, box, o, dz);
            box = box.move(0, 0, dz);
            for (AABB o : obstacles) dx = clip(0, box, o, dx);
        } else {
            for (AABB o : obstacles) dx = clip(0, box, o, dx);
            box = box.move(dx, 0, 0);
            for (AABB o : obstacles) dz = clip(2, box, o, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    /** How far box may move along an axis (0 x, 1 y, 2 z) before it meets o. */
    private static double clip(int axis, AABB box, AABB o, double d) {
        double[] bMin = {box.minX, box.minY, box.minZ};
        double[] bMax = {box.maxX, box.maxY, box.maxZ};
        double[] oMin = {o.minX, o.minY, o.minZ};
        double[] oMax = {o.maxX, o.maxY, o.maxZ};
        for (int a = 0; a < 3; a++) {
            if (a != axis && (bMax[a] <= oMin[a] + 1.0E-7 || bMin[a] >= oMax[a] - 1.0E-7)) return d;
        }
        if (d > 0 && bMax[axis] <= oMin[axis] + 1.0E-7) return Math.min(d, oMin[axis] - bMax[axis]);
        if (d < 0 && bMin[axis] >= oMax[axis] - 1.0E-7) return Math.max(d, oMax[axis] - bMin[axis]);
        return d;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
        net.minecraft.world.level.block.SoundType sound = state.getSoundType(level, pos, this);
        playSound(sound.getStepSound(), sound.getVolume() * 0.15F, sound.getPitch());
    }

    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        resetFallDistance();
        stuckSpeedMultiplier = speedMultiplier;
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            // The game routes this through the landed-on block's fallOn, so hay bales and beds can
            // reduce the damage. Here the multiplier is always 1.
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (y < 0) {
            fallDistance -= y;
        }
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public void resetFallDistance() { fallDistance = 0; }

    // --- surroundings ---

    private boolean isInFluid(TagKey<Fluid> fluid) {
        AABB box = getBoundingBox().inflate(-0.001);
        for (BlockPos p : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            // Any overlapping block that holds the fluid counts. The game also compares the
            // fluid's surface height with the box.
            if (level.getFluidState(p).is(fluid)) return true;
        }
        return false;
    }

    public boolean isInWater() { return isInFluid(FluidTags.WATER); }

    public boolean isInLava() { return isInFluid(FluidTags.LAVA); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }

    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // --- freezing (powder snow) ---

    public int getTicksFrozen() { return ticksFrozen; }

    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }

    public int getTicksRequiredToFreeze() { return 140; }

    public boolean isFullyFrozen() { return ticksFrozen >= getTicksRequiredToFreeze(); }

    // --- flags ---

    public boolean isPassenger() { return false; }

    public boolean isPickable() { return false; }

    public boolean isPushable() { return false; }

    public boolean canBeCollidedWith(@Nullable Entity other) { return false; }

    protected boolean canRide(Entity vehicle) { return true; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** Sneaking. */
    public boolean isDiscrete() { return isShiftKeyDown(); }

    public boolean isSpectator() { return false; }

    public boolean isSilent() { return silent; }

    public void setSilent(boolean silent) { this.silent = silent; }

    /** Whether this side moves the entity: the server, except for players, whom their own client moves. */
    public boolean isLocalInstanceAuthoritative() { return !level.isClientSide(); }

    public boolean isMultipartEntity() { return false; }

    public net.neoforged.neoforge.entity.PartEntity<?> @Nullable [] getParts() { return null; }

    public boolean shouldBeSaved() { return !isRemoved(); }

    public @Nullable ItemStack getPickResult() { return null; }

    public void startSeenByPlayer(ServerPlayer player) {}

    public void stopSeenByPlayer(ServerPlayer player) {}

    /** Nothing is sent over a network here. */
    public @Nullable Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) { return null; }

    // --- life ---

    public void tick() { baseTick(); }

    public void baseTick() {
        // Only the below-world check runs here. The game's baseTick also updates fluid contact,
        // fire and freezing.
        if (getY() < level.getMinY() - 64) discard();
    }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public @Nullable RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) { removalReason = reason; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public DamageSources damageSources() { return level.damageSources(); }

    public boolean isInvulnerableToBase(DamageSource source) {
        return isRemoved() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerableToBase(source); }

    public void handleEntityEvent(byte id) {}

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemLike item) {
        return spawnAtLocation(level, new ItemStack(item));
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity drop = new ItemEntity(level, getX(), getY(), getZ(), stack);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
        return drop;
    }

    // --- saving ---

    public void saveWithoutId(ValueOutput output) {
        // These keys belong only to this stub. The game saves Pos, Motion and Rotation lists, the
        // UUID and more, so saved data does not match the game's.
        output.putDouble("x", getX());
        output.putDouble("y", getY());
        output.putDouble("z", getZ());
        output.putFloat("yaw", getYRot());
        output.putFloat("pitch", getXRot());
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        snapTo(input.getDoubleOr("x", 0), input.getDoubleOr("y", 0), input.getDoubleOr("z", 0),
                input.getFloatOr("yaw", 0), input.getFloatOr("pitch", 0));
        readAdditionalSaveData(input);
    }

    @Override public String toString() { return getClass().getSimpleName() + "#" + id + position; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }
}
