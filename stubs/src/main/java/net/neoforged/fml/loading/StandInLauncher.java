// Stand-in for the game's mod loader, so that the mod runs here. It reads the mod id from neoforge.mods.toml, finds the
// mod's @Mod and @EventBusSubscriber classes among its compiled classes, builds the mod bus and the container,
// constructs the @Mod classes as a client does, then fires the loading events in the game's order. main prints what
// the mod registered.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInLauncher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "com/mojang/", "net/neoforged/");

    private static ModContainer loaded;

    private StandInLauncher() {}

    public static void main(String[] args) {
        ModContainer container = load();
        String modId = container.getModId();
        System.out.println("Loaded mod " + modId);
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            List<Identifier> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).toList();
            System.out.println(registry.key().location() + ": " + ids.size());
            ids.forEach(id -> System.out.println("  " + id));
        }
        Minecraft mc = Minecraft.getInstance();
        System.out.println("renderers:");
        mc.getEntityRenderDispatcher().renderers().forEach((type, renderer) ->
                System.out.println("  " + type + " -> " + renderer.getClass().getSimpleName()));
        System.out.println("model layers:");
        ModelLayers.definitions().keySet().forEach(layer -> System.out.println("  " + layer));
        System.out.println("GUI layers:");
        mc.guiLayers().forEach(layer -> System.out.println("  " + layer.getKey()));
    }

    /** Loads the mod once, as the game does on a client; later calls hand back the same container. */
    public static synchronized ModContainer load() {
        if (loaded != null) return loaded;
        try {
            Path root = classRoot();
            String modId = readModId(root);
            IEventBus modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(modId, modBus);
            List<Class<?>> classes = modClasses(root);
            List<Class<?>> mods = new ArrayList<>();
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(Dist.CLIENT)) mods.add(c);
            }
            // Common classes (both sides) are constructed before client-only ones.
            mods.sort(Comparator.comparingInt(c -> -c.getAnnotation(Mod.class).dist().length));
            for (Class<?> c : mods) construct(c, modBus, container);
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                // No side filter here; NeoForge's @EventBusSubscriber also names the sides it
                // applies on, and classes for other sides are skipped.
                if (sub == null || !sub.modid().equals(modId)) continue;
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
            for (Registry<?> registry : BuiltInRegistries.REGISTRIES) modBus.post(new RegisterEvent(registry));
            // Only these lifecycle events are posted; NeoForge also posts others, such as
            // FMLLoadCompleteEvent.
            for (Event event : List.of(new EntityAttributeCreationEvent(), new RegisterSpawnPlacementsEvent(),
                    new FMLCommonSetupEvent())) {
                modBus.post(event);
            }
            // The client's part: model layers, renderers and their layers, the HUD layers.
            Minecraft mc = Minecraft.getInstance();
            EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
            modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(dispatcher));
            modBus.post(new EntityRenderersEvent.RegisterRenderers(dispatcher));
            dispatcher.createRenderers();
            modBus.post(new EntityRenderersEvent.AddLayers(dispatcher));
            modBus.post(new RegisterGuiLayersEvent(mc.guiLayers()));
            modBus.post(new FMLClientSetupEvent());
            loaded = container;
            return container;
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
    }

    private static void construct(Class<?> c, IEventBus modBus, ModContainer container)
            throws ReflectiveOperationException {
        Constructor<?> ctor = c.getConstructors()[0];
        Map<Class<?>, Object> available = Map.of(IEventBus.class, modBus, ModContainer.class, container,
                Dist.class, Dist.CLIENT);
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = ctor.getParameterTypes()[i];
            args[i] = available.get(type);
            if (args[i] == null) throw new IllegalStateException(c.getName() + " asks for an unknown " + type);
        }
        ctor.newInstance(args);
    }

    /** The folder (or the jar's root) that holds the mod's neoforge.mods.toml. */
    private static Path classRoot() throws IOException, URISyntaxException {
        URL url = StandInLauncher.class.getClassLoader().getResource(MODS_TOML);
        if (url == null) throw new IOException(MODS_TOML + " is not on the class path");
        if (url.getProtocol().equals("jar")) {
            String jar = url.toString().substring("jar:".length(), url.toString().indexOf("!/"));
            FileSystem fs = FileSystems.newFileSystem(Path.of(new URL(jar).toURI()));
            return fs.getPath("/");
        }
        return Path.of(url.toURI()).getParent().getParent();
    }

    private static String readModId(Path root) throws IOException {
        String toml = Files.readString(root.resolve(MODS_TOML), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!m.find()) throw new IOException(MODS_TOML + " declares no modId");
        return m.group(1);
    }

    /** The mod's own compiled classes, loaded without running their static initialisers. */
    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(n -> n.endsWith(".class") && !n.equals("module-info.class"))
                    .filter(n -> HOST_PACKAGES.stream().noneMatch(n::startsWith))
                    .sorted().toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = StandInLauncher.class.getClassLoader();
        for (String n : names) {
            classes.add(Class.forName(n.substring(0, n.length() - ".class".length()).replace('/', '.'), false, loader));
        }
        return classes;
    }
}
