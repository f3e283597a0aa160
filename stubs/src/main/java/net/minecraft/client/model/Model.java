// Stand-in for the game's Model, so that the mod runs here: a baked part tree posed from a render state.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    protected final ModelPart root;
    private final List<ModelPart> allParts;

    protected Model(ModelPart root) {
        this.root = root;
        this.allParts = root.getAllParts();
    }

    public final ModelPart root() { return root; }

    public final List<ModelPart> allParts() { return allParts; }

    /** Puts every part back to its baked pose; subclasses then pose the parts from the state. */
    public void setupAnim(S state) {
        for (ModelPart part : allParts) part.resetPose();
    }

    public RenderType renderType(Identifier texture) { return RenderTypes.entityCutoutNoCull(texture); }
}
