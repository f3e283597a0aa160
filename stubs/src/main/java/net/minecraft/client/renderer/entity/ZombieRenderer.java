// Stand-in for the game's ZombieRenderer, so that the mod runs here: the humanoid model, arms out in front.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieRenderer extends MobRenderer<Zombie, LivingEntityRenderState, HumanoidModel<LivingEntityRenderState>> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/zombie/zombie.png");

    public ZombieRenderer(EntityRendererProvider.Context context) {
        // No baby model or armour layer here, unlike the game's zombie renderer.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE), true), 0.5F);
    }

    @Override public LivingEntityRenderState createRenderState() { return new LivingEntityRenderState(); }

    @Override public Identifier getTextureLocation(LivingEntityRenderState state) { return TEXTURE; }
}
