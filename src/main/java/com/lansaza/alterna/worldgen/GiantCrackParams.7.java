package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.block.StarLilyBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.HangingMossBlock;
import net.minecraft.world.level.block.state.BlockState;

public class GiantCrackParams {

	private static final class LayerShape {
		final int y;
		final double t;
		final double centerX;
		final double centerZ;
		final double halfLength;
		final double halfWidth;
		LayerShape(int y, double t, double centerX, double centerZ, double halfLength, double halfWidth) {
			this.y = y; this.t = t; this.centerX = centerX; this.centerZ = centerZ;
			this.halfLength = halfLength; this.halfWidth = halfWidth;
		}
	}

	private static void applyLedgeDecoration(WorldGenLevel level, BlockPos blockPos, Segment seg,
			int x, int y, int z,
			RiftLedge.Variant variant, boolean isTopSurface, boolean isBottomSurface,
			boolean isOuterEdge, double edgeDistNorm,
			double sCenter, double halfLength, double sHalfLength,
			double localA, RiftGiantLedge gl, double localB, double effectiveHalfWidth) {
		long seedHash = (long) x * 3129871L ^ (long) y * 116391L ^ (long) z * 91811L ^ seg.roughnessSeed;
		RandomSource random = RandomSource.create(seedHash);

		// Dead moss patch on about 18% of ledges
		long ledgeSeed = (long)(sCenter * 1000) ^ seg.roughnessSeed;
		boolean hasDeadMossPatch = Math.abs(ledgeSeed) % 100 < 18;
		boolean isDeadMossPath = false;
		if (hasDeadMossPatch) {
			double patchCenterA = sCenter * halfLength;
			double patchRadius = 4.0;
			double distToPatch = Math.abs(localA - patchCenterA);
			double noiseJitter = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0xD3AD005L, 0.2) * 2.5;
			if (distToPatch <= patchRadius + noiseJitter && edgeDistNorm >= 0.35) {
				isDeadMossPath = true;
			}
		}

		if (isTopSurface) {
			if (gl != null && gl.variant == RiftLedge.Variant.HOLLOW
					&& RiftGiantLedge.isHollowRim(gl, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
				level.setBlock(blockPos, Blocks.MUD.defaultBlockState(), 2);
				// 25% chance to grow purple sugar cane on the rim
				BlockPos topPos = blockPos.above();
				if (level.getBlockState(topPos).isAir() && random.nextFloat() < 0.25F) {
					int caneHeight = 1 + random.nextInt(4); // 1-4 tall, stops at the first non-air block
					for (int h = 0; h < caneHeight; h++) {
						BlockPos canePos = topPos.above(h);
						if (!level.getBlockState(canePos).isAir()) break;
						boolean isTop = (h == caneHeight - 1);
						BlockState caneState = ModBlocks.PURPLE_SUGAR_CANE.get().defaultBlockState().setValue(com.lansaza.alterna.block.PurpleSugarCaneBlock.TOP, isTop);
						level.setBlock(canePos, caneState, 2);
					}
				}
			} else if (isDeadMossPath) {
				level.setBlock(blockPos, Blocks.PALE_MOSS_BLOCK.defaultBlockState(), 2);
			} else if (variant == RiftLedge.Variant.MOSS_DAZE || variant == RiftLedge.Variant.HOLLOW) {
				level.setBlock(blockPos, ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), 2);
			} else if (variant == RiftLedge.Variant.ROOTSHROOM_FOREST) {
				boolean hasStemAbove = level.getBlockState(blockPos.above()).is(ModBlocks.ROOTSHROOM_STEM.get());
				if (!hasStemAbove) {
					double podzolNoise = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x90D201L, 0.18);
					if (podzolNoise > 0.1) {
						level.setBlock(blockPos, Blocks.PODZOL.defaultBlockState(), 2);
					} else if (random.nextBoolean()) {
						level.setBlock(blockPos, Blocks.GRASS_BLOCK.defaultBlockState(), 2);
					} else {
						level.setBlock(blockPos, Blocks.MOSS_BLOCK.defaultBlockState(), 2);
					}
				}
			} else {
				if (random.nextBoolean()) {
					level.setBlock(blockPos, ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), 2);
				} else {
					level.setBlock(blockPos, Blocks.GRASS_BLOCK.defaultBlockState(), 2);
				}
			}
		} else {
			// Wall cell: occasional moss on the outer edge, otherwise wall rock with its own seed
			if (isOuterEdge && random.nextFloat() < 0.30F) {
				level.setBlock(blockPos, isDeadMossPath
						? Blocks.PALE_MOSS_BLOCK.defaultBlockState()
						: ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), 2);
			} else {
				level.setBlock(blockPos, pickWallRock(x, y, z, seg.roughnessSeed ^ 0x1E6D6E7L), 2);
			}
		}

		// Ground decorations above the surface
		if (isTopSurface) {
			BlockPos topPos = blockPos.above();
			BlockState existingAbove = level.getBlockState(topPos);
			if (existingAbove.isAir()) {
				if (random.nextFloat() < 0.020F) {
					placeForestRock(level, topPos, random);
				}
				boolean placedCarpet = false;
				if (isOuterEdge && random.nextFloat() < 0.50F) {
					placeMossCarpet(level, topPos, isDeadMossPath, random);
					placedCarpet = true;
				}
				if (!placedCarpet) {
					switch (variant) {
						case MOSS_DAZE, HOLLOW -> {
							// Berry bushes near the center, otherwise short grass + daze + flowers + star lilies + moss carpet
							double dsCenterNorm = Math.abs(localA - sCenter * halfLength) / Math.max(1.0, sHalfLength);
							boolean currentOnCenterArc = edgeDistNorm >= 0.30 && edgeDistNorm <= 0.55 && dsCenterNorm < 0.25;
							if (currentOnCenterArc && variant != RiftLedge.Variant.HOLLOW && random.nextFloat() < 0.75F) {
								boolean isWhiteCurrant = (((long) (sCenter * 100) ^ y ^ seg.roughnessSeed) & 1) == 0;
								int stage = random.nextInt(4);
								if (isWhiteCurrant) {
									level.setBlock(topPos, com.lansaza.alterna.block.ModBlocks.WHITE_CURRANT_BERRY_BUSH.get().defaultBlockState().setValue(net.minecraft.world.level.block.SweetBerryBushBlock.AGE, stage), 2);
								} else {
									level.setBlock(topPos, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(net.minecraft.world.level.block.SweetBerryBushBlock.AGE, stage), 2);
								}
							} else {
								float roll = random.nextFloat();
								if (roll < 0.30F) {
									if (random.nextFloat() < 0.25F && level.getBlockState(topPos.above()).isAir()) {
										net.minecraft.world.level.block.DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), topPos, 2);
									} else {
										level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), 2);
									}
								} else if (roll < 0.42F) {
									if (random.nextFloat() < 0.30F && level.getBlockState(topPos.above()).isAir()) {
										net.minecraft.world.level.block.DoublePlantBlock.placeAt(level, ModBlocks.TALL_DAZE.get().defaultBlockState(), topPos, 2);
									} else {
										level.setBlock(topPos, ModBlocks.SHORT_DAZE.get().defaultBlockState(), 2);
									}
								} else if (roll < 0.57F) {
									placeForestFlowers(level, topPos, random);
								} else if (roll < 0.70F) {
									BlockState lily = ModBlocks.STAR_LILY.get().defaultBlockState()
											.setValue(StarLilyBlock.AMOUNT, 1 + random.nextInt(2))
											.setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
									level.setBlock(topPos, lily, 2);
								} else if (roll < 0.88F) {
									placeMossCarpet(level, topPos, isDeadMossPath, random);
								}
							}
						}
						case CLOUDBERRY -> {
							// Berry bushes near the center, otherwise short grass + daze + flowers + star lilies + moss carpet
							double dsCenterNorm = Math.abs(localA - sCenter * halfLength) / Math.max(1.0, sHalfLength);
							boolean currentOnCenterArc = edgeDistNorm >= 0.30 && edgeDistNorm <= 0.55 && dsCenterNorm < 0.25;
							if (currentOnCenterArc && random.nextFloat() < 0.75F) {
								boolean isWhiteCurrant = (((long) (sCenter * 100) ^ y ^ seg.roughnessSeed) & 1) == 0;
								int stage = random.nextInt(4);
								if (isWhiteCurrant) {
									level.setBlock(topPos, com.lansaza.alterna.block.ModBlocks.WHITE_CURRANT_BERRY_BUSH.get().defaultBlockState().setValue(net.minecraft.world.level.block.SweetBerryBushBlock.AGE, stage), 2);
								} else {
									level.setBlock(topPos, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(net.minecraft.world.level.block.SweetBerryBushBlock.AGE, stage), 2);
								}
							} else {
								float roll = random.nextFloat();
								if (roll < 0.30F) {
									if (random.nextFloat() < 0.25F && level.getBlockState(topPos.above()).isAir()) {
										net.minecraft.world.level.block.DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), topPos, 2);
									} else {
										level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), 2);
									}
								} else if (roll < 0.44F) {
									if (random.nextFloat() < 0.30F && level.getBlockState(topPos.above()).isAir()) {
										net.minecraft.world.level.block.DoublePlantBlock.placeAt(level, ModBlocks.TALL_DAZE.get().defaultBlockState(), topPos, 2);
									} else {
										level.setBlock(topPos, ModBlocks.SHORT_DAZE.get().defaultBlockState(), 2);
									}
								} else if (roll < 0.59F) {
									placeForestFlowers(level, topPos, random);
								} else if (roll < 0.72F) {
									BlockState lily = ModBlocks.STAR_LILY.get().defaultBlockState()
											.setValue(StarLilyBlock.AMOUNT, 1 + random.nextInt(2))
											.setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
									level.setBlock(topPos, lily, 2);
								} else if (roll < 0.88F) {
									placeMossCarpet(level, topPos, isDeadMossPath, random);
								}
							}
						}
						case STARLILY -> {
							// Short grass + flowers + star lilies
							if (random.nextFloat() < 0.18F) {
								if (random.nextFloat() < 0.25F && level.getBlockState(topPos.above()).isAir()) {
									net.minecraft.world.level.block.DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), topPos, 2);
								} else {
									level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), 2);
								}
							} else if (random.nextFloat() < 0.15F) {
								placeForestFlowers(level, topPos, random);
							} else {
								// Star lily amount grows as edge distance falls
								int amount;
								if (edgeDistNorm > 0.75) amount = 1 + random.nextInt(2);
								else if (edgeDistNorm > 0.45) amount = 2 + random.nextInt(2);
								else amount = 3 + random.nextInt(2);
								BlockState lily = ModBlocks.STAR_LILY.get().defaultBlockState()
										.setValue(StarLilyBlock.AMOUNT, amount)
										.setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
								level.setBlock(topPos, lily, 2);
							}
						}
						case ROOTSHROOM_FOREST -> {
							RootshroomForestFeature.placeDirect(level, random, topPos, edgeDistNorm, seg.roughnessSeed);
						}
						default -> {}
					}
				}
			}
		}

		// Ceiling hanging decorations
		if (isBottomSurface) {
			BlockState ceilingState = level.getBlockState(blockPos);
			boolean isSturdyCeiling = isSturdySolidRock(ceilingState, level, blockPos, Direction.DOWN);
			float hangRoll = random.nextFloat();
			switch (variant) {
				case MOSS_DAZE, HOLLOW -> {
					// Hanging moss (50% chance)
					if (isSturdyCeiling && hangRoll < 0.50F) {
						int length = 1 + random.nextInt(5);
						for (int i = 1; i <= length; i++) {
							BlockPos hangPos = blockPos.below(i);
							BlockState targetState = level.getBlockState(hangPos);
							if (!targetState.isAir() && !isCarveReplaceable(targetState)) break;
							BlockState mossState = isDeadMossPath
									? Blocks.PALE_HANGING_MOSS.defaultBlockState()
									: ModBlocks.WILD_HANGING_MOSS.get().defaultBlockState();
							mossState = mossState.setValue(HangingMossBlock.TIP, i == length);
							level.setBlock(hangPos, mossState, 2);
						}
					}

					if (gl != null && variant == RiftLedge.Variant.HOLLOW) {
						// Distance from the wall within the ledge
						double wallB = gl.side * effectiveHalfWidth;
						double distFromWall = gl.side * (wallB - localB);
						
						double lengthNorm = Math.abs(localA - gl.sCenter * halfLength) / Math.max(1.0, gl.sHalfLength);
						double circularProfile = Math.sqrt(Math.max(0.0, 1.0 - lengthNorm * lengthNorm));
						double maxTopReach = gl.reachWidth * circularProfile;
						
						if (distFromWall >= 5.0 && distFromWall <= (maxTopReach - 3.5)) {
							long currentAInt = Math.round(localA);
							long currentDistInt = Math.round(distFromWall);

							long centerA = Math.round(gl.sCenter * halfLength);
							long relA = Math.abs(currentAInt - centerA);

							// Grid points every 7 blocks, plus a row near the far reach
							if (relA % 7 == 0 && (currentDistInt % 7 == 0 || currentDistInt == Math.round(maxTopReach - 4.0))) {
								if (isSturdyCeiling) {
									// Anchor just below the ceiling block
									BlockPos treeAnchor = blockPos.below();
									
									// About 55% of grid points get a kapok anchor
									long treeHash = currentAInt * 3129871L ^ currentDistInt * 116391L ^ seg.roughnessSeed;
									if (Math.abs(treeHash) % 100 < 55) {
										seg.kapokAnchors.add(treeAnchor);
									}
								}
							}
						}
					}
				}
				case CLOUDBERRY -> {
					// Cloudberry vines — coverage and length grow as edgeDistNorm falls
					float spawnChance;
					int maxLen; // max possible vine length
					if (edgeDistNorm >= 0.70) {
						// 30% of cells get vines, short lengths (2-4)
						spawnChance = 0.30F;
						maxLen = 2 + random.nextInt(3); // 2-4
					} else if (edgeDistNorm >= 0.40) {
						// 52% coverage, medium lengths (4-7)
						spawnChance = 0.52F;
						maxLen = 4 + random.nextInt(4); // 4-7
					} else {
						// 75% coverage, long lengths (6-10)
						spawnChance = 0.75F;
						maxLen = 6 + random.nextInt(5); // 6-10
					}
					if (isSturdyCeiling && hangRoll < spawnChance) {
						for (int i = 1; i <= maxLen; i++) {
							BlockPos hangPos = blockPos.below(i);
							BlockState targetState = level.getBlockState(hangPos);
							if (!targetState.isAir() && !isCarveReplaceable(targetState)) break;
							boolean hasBerries = random.nextBoolean();
							BlockState vineState = (i == maxLen)
									? ModBlocks.CLOUDBERRY_VINES.get().defaultBlockState()
									: ModBlocks.CLOUDBERRY_VINES_PLANT.get().defaultBlockState();
							vineState = vineState.setValue(net.minecraft.world.level.block.CaveVines.BERRIES, hasBerries);
							level.setBlock(hangPos, vineState, 2);
						}
					}
				}
				case STARLILY -> {
					// Hanging star lily clusters (60%)
					if (isSturdyCeiling && hangRoll < 0.60F) {
						int length = 3 + random.nextInt(8);
						for (int i = 1; i <= length; i++) {
							BlockPos hangPos = blockPos.below(i);
							BlockState targetState = level.getBlockState(hangPos);
							if (!targetState.isAir() && !isCarveReplaceable(targetState)) break;
							boolean hasFlowers = random.nextBoolean();
							BlockState state = (i == length)
									? ModBlocks.HANGING_STAR_LILY.get().defaultBlockState()
									: ModBlocks.HANGING_STAR_LILY_PLANT.get().defaultBlockState();
							state = state.setValue(net.minecraft.world.level.block.CaveVines.BERRIES, hasFlowers);
							level.setBlock(hangPos, state, 2);
						}
					}
				}
				default -> {}
			}
		}
	}
}
