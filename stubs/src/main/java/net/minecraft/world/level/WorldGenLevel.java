// Stand-in for the game's WorldGenLevel, the level that world generation writes to, so that the mod runs here.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;

public interface WorldGenLevel extends ServerLevelAccessor {
    ChunkAccess getChunk(int chunkX, int chunkZ);

    RegistryAccess registryAccess();
}
