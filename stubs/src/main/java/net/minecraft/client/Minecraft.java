// Stand-in for the game's Minecraft (the client), so that the mod runs here. A test or a run sets the level, the
// player and the game mode; tick() ticks the level and posts ClientTickEvent.Post; renderFrame() submits the level's
// entities, posts the after-particles stage and draws the HUD layers, all into recorders.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final List<Map.Entry<Identifier, GuiLayer>> guiLayers = new ArrayList<>();
    private float partialTick;

    private Minecraft() {
        for (Identifier id : VanillaGuiLayers.ALL) guiLayers.add(Map.entry(id, (g, d) -> {}));
    }

    public static Minecraft getInstance() { return INSTANCE; }

    public SoundManager getSoundManager() { return soundManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /** The HUD layers, bottom first. */
    public List<Map.Entry<Identifier, GuiLayer>> guiLayers() { return guiLayers; }

    public DeltaTracker getDeltaTracker() { return running -> partialTick; }

    public void setPartialTick(float partialTick) { this.partialTick = partialTick; }

    /** Puts the client in a level as the given player. */
    public void setLevel(@Nullable ClientLevel level, @Nullable LocalPlayer player) {
        this.level = level;
        this.player = player;
        this.gameMode = level == null ? null : new MultiPlayerGameMode();
    }

    public void tick() {
        if (level != null) level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: every entity submitted, the level stage effects, then the HUD drawn into graphics. */
    public void renderFrame(SubmitNodeCollector collector, GuiGraphicsExtractor graphics) {
        if (level != null) {
            for (Entity e : level.entitiesForRendering()) {
                if (e != player) entityRenderDispatcher.submit(e, partialTick, new PoseStack(), collector);
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentParticles());
        }
        for (Map.Entry<Identifier, GuiLayer> layer : guiLayers) layer.getValue().render(graphics, getDeltaTracker());
    }
}
