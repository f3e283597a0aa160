// Stand-in for the game's Player, so that the mod runs here: a living entity with item cooldowns and a game mode.
package net.minecraft.world.entity.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.tags.DamageTypeTags;

public abstract class Player extends LivingEntity {
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private GameType gameMode = GameType.SURVIVAL;

    /**
     * No game profile is passed here, while the game's Player is built from a profile as well as
     * the level.
     */
    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public GameType gameMode() { return gameMode; }

    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override public boolean isLocalInstanceAuthoritative() { return false; }

    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source)
                || (isCreative() || isSpectator()) && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }
}
