// Stand-in for the game's AgeableMob, so that the mod runs here: a negative age is a baby that grows up, a positive
// one a breeding cooldown; both count toward zero.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class AgeableMob extends PathfinderMob {
    public static final int BABY_START_AGE = -24000;
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public abstract @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public int getAge() { return age; }

    public void setAge(int age) {
        boolean wasBaby = isBaby();
        this.age = age;
        if (wasBaby != isBaby()) refreshDimensions();
    }

    /** Brings a baby the given number of seconds closer to growing up. */
    public void ageUp(int seconds) {
        if (age < 0) setAge(Math.min(0, age + seconds * 20));
    }

    public void setBaby(boolean baby) { setAge(baby ? BABY_START_AGE : 0); }

    @Override public boolean isBaby() { return age < 0; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (isAlive() && !level().isClientSide()) {
            if (age < 0) setAge(age + 1);
            else if (age > 0) setAge(age - 1);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setAge(input.getIntOr("Age", 0));
    }
}
