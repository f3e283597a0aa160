// Stand-in for the game's JumpControl, so that the mod runs here: a jump asked for this tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) { this.mob = mob; }

    public void jump() { jump = true; }

    public void tick() {
        mob.setJumping(jump);
        jump = false;
    }
}
