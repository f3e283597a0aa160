package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.block.PurpleSugarCaneBlock;
import com.lansaza.alterna.block.StarLilyBlock;
import com.lansaza.alterna.block.WildMossCarpetBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.HangingMossBlock;
import net.minecraft.world.level.block.MossyCarpetBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.WallSide;

public class GiantCrackParams {

    private static void applyBridgeDecoration(WorldGenLevel level, BlockPos pos, Segment seg,
                                              int localX, int localY, int localZ, RiftLedge.Variant variant,
                                              boolean isTop, boolean isBottom,
                                              RiftBridge br, double a, double b, double halfWidth, double outwardOffset) {
        // 윗면/벽/아랫면 각각에 대해 표면 블록/식생을 도입
        long hh = (((long) localX) * 3129871L) ^ (((long) localY) * 116391L) ^ (((long) localZ) * 91811L) ^ seg.roughnessSeed;
        RandomSource rnd = RandomSource.create(hh);

        // Top: establish base surface block
        if (isTop) {
            if (br.variant == RiftLedge.Variant.HOLLOW && RiftBridge.isHollowRim(br, a, b, localX, localY, localZ, halfWidth, outwardOffset)) {
                // Rim is mud
                level.setBlock(pos, Blocks.MUD.defaultBlockState(), Block.UPDATE_CLIENTS);
                BlockPos above = pos.above();
                if (level.getBlockState(above).isAir() && rnd.nextFloat() < 0.30f) {
                    // Place a 1-4 high cane stack
                    int h = 1 + rnd.nextInt(4);
                    for (int i = 0; i < h; i++) {
                        BlockPos p = above.above(i);
                        if (!level.getBlockState(p).isAir()){
                            break;//stop at the first non-air block
                        } 
                        boolean isTopCane = (i == h - 1);
                        BlockState st = ModBlocks.PURPLE_SUGAR_CANE.get().defaultBlockState().setValue(PurpleSugarCaneBlock.TOP, isTopCane);
                        level.setBlock(p, st, Block.UPDATE_CLIENTS);
                    }
                }
            } else 
            // Biome-aware surface placement for MOSS_DAZE: use wild moss blocks
            if (variant == RiftLedge.Variant.MOSS_DAZE || variant == RiftLedge.Variant.HOLLOW) {
                level.setBlock(pos, ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            } else if (variant == RiftLedge.Variant.ROOTSHROOM_FOREST) {
                // 숲 입구 분위기: 이끼/풀/포드졸 혼합으로 지형 변형감 부여
                double n = smoothNoise3D(localX, localY, localZ, seg.roughnessSeed ^ 0x90d201L, 0.18);
                if (n > 0.10) {
                    level.setBlock(pos, Blocks.PODZOL.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else if (rnd.nextBoolean()) {
                    level.setBlock(pos, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else {
                    level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            } else if (rnd.nextBoolean()) {
                level.setBlock(pos, ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            } else {
                level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }

        } else {
            // Sides/Bottom: wall rock
            level.setBlock(pos, pickWallRock(localX, localY, localZ, seg.roughnessSeed ^ 0xBF1D6E7L), Block.UPDATE_CLIENTS);
        }
        // Surface decorations (on top face)
        if (isTop) {
            BlockPos above = pos.above();
            if (level.getBlockState(above).isAir()) {

                // Rare small ancient rock mound on surface (forest-entry feel)
                if (rnd.nextFloat() < 0.02f) {
                    placeForestRock(level, above, rnd);
                }

                // Per-variant plants, flowers and carpets
                switch (variant) {
                    case ROOTSHROOM_FOREST -> {
                        if (rnd.nextFloat() < 0.10f) { placeForestFlowers(level, above, rnd); }
                    }
                    case STARLILY -> {
                        // 1) 풀
                        if (rnd.nextFloat() < 0.18f) {
                            level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                        } else if (rnd.nextFloat() < 0.15f) {
                            // 2) 숲 꽃 소량
                            placeForestFlowers(level, above, rnd);
                        } else {
                            int amount = 1 + rnd.nextInt(3); // 1~3 별꽃
                            BlockState carpet = ModBlocks.STAR_LILY.get().defaultBlockState()
                                    .setValue(StarLilyBlock.AMOUNT, amount)
                                    .setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(rnd));
                            level.setBlock(above, carpet, Block.UPDATE_CLIENTS);
                        }
                    }
                    case MOSS_DAZE, HOLLOW -> {
                        float rsel = rnd.nextFloat();
                        if (rsel < 0.30f) {
                            if (rnd.nextFloat() < 0.25f && level.getBlockState(above.above()).isAir()) {
                                DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), above, Block.UPDATE_CLIENTS);
                            } else {
                                level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                            }
                        } else if (rsel < 0.42f) {
                            // 가끔 TALL_DAZE, 나머지는 SHORT_DAZE
                            if (rnd.nextFloat() < 0.30f && level.getBlockState(above.above()).isAir()) {
                                DoublePlantBlock.placeAt(level, ModBlocks.TALL_DAZE.get().defaultBlockState(), above, Block.UPDATE_CLIENTS);
                            } else {
                                level.setBlock(above, ModBlocks.SHORT_DAZE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                            }
                        } else if (rsel < 0.57f) {
                            // 숲 꽃 소량
                            placeForestFlowers(level, above, rnd);
                        } else if (rsel < 0.70f) {
                            // STAR_LILY 별꽃(1..2)
                            int amount = 1 + rnd.nextInt(2);
                            BlockState carpet = ModBlocks.STAR_LILY.get().defaultBlockState()
                                    .setValue(StarLilyBlock.AMOUNT, amount)
                                    .setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(rnd));
                            level.setBlock(above, carpet, Block.UPDATE_CLIENTS);
                        } else if (rsel < 0.88f) {
                            // 이끼 카펫: 옆 벽 접촉에 따라 벽면 설치
                            placeMossCarpet(level, above, /*isDead*/false, rnd);
                        }
                    }
                    case CLOUDBERRY -> {
                        // Cloudberry: 중앙→가장자리 거리 기반 베리 확률
                        double dsNorm = Math.abs(a - (br.sCenter * halfWidth)) / Math.max(1.0, br.sHalfWidth); // 0 center → 1 edge
                        if (dsNorm < 0.40 && rnd.nextFloat() < 0.65f) {
                            // 종 선택을 결정론적으로 처리(브리지 중심/높이 해시 기반)
                            long hash = (((long) (br.sCenter * 100.0)) ^ localY ^ seg.roughnessSeed);
                            boolean isWhite = (hash & 1L) == 0L;
                            int age = rnd.nextInt(4); // 0..3
                            if (isWhite) {
                                level.setBlock(above, ModBlocks.WHITE_CURRANT_BERRY_BUSH.get()
                                        .defaultBlockState()
                                        .setValue(SweetBerryBushBlock.AGE, age), Block.UPDATE_CLIENTS);
                            } else {
                                level.setBlock(above, Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                                        .setValue(SweetBerryBushBlock.AGE, age), Block.UPDATE_CLIENTS);
                            }
                        } else {
                            float rsel = rnd.nextFloat();
                            if (rsel < 0.30f) {
                                level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                            } else if (rsel < 0.44f) {
                                level.setBlock(above, ModBlocks.SHORT_DAZE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                            } else if (rsel < 0.59f) {
                                // 숲 꽃 소량
                                placeForestFlowers(level, above, rnd);
                            } else if (rsel < 0.72f) {
                                // STAR_LILY 별꽃(1..2)
                                int amount = 1 + rnd.nextInt(2);
                                BlockState carpet = ModBlocks.STAR_LILY.get().defaultBlockState()
                                        .setValue(StarLilyBlock.AMOUNT, amount)
                                        .setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(rnd));
                                level.setBlock(above, carpet, Block.UPDATE_CLIENTS);
                            } else if (rsel < 0.88f) {
                                // 이끼 카펫: 옆 벽 접촉에 따라 벽면 설치
                                placeMossCarpet(level, above, /*isDead*/false, rnd);
                            }
                        }
                    }
                    default -> {
                    }
                }
            }
        }

        // Bottom: hanging growths under a sturdy ceiling; Hollow also marks kapok anchors
        if (isBottom) {
            BlockState stVals = level.getBlockState(pos); 
            boolean canHang = isSturdySolidRock(stVals, level, pos, Direction.DOWN);

            // Bottom hanging decorations
            float rb2 = rnd.nextFloat();

            switch (variant) {
                case STARLILY -> {
                    // 3..8 길이의 HANGING_STAR_LILY, 마디마다 꽃 여부 무작위
                    if (canHang && rb2 < 0.60f) {
                        int len = 3 + rnd.nextInt(6);
                        for (int i = 1; i <= len; i++) {
                            BlockPos hp = pos.below(i);
                            BlockState hst = level.getBlockState(hp);
                            if (hst.isAir() || isCarveReplaceable(hst)) {
                                boolean hasFlowers = rnd.nextBoolean();
                                boolean tip = (i == len);
                                BlockState vine = (tip ? ModBlocks.HANGING_STAR_LILY.get() : ModBlocks.HANGING_STAR_LILY_PLANT.get()).defaultBlockState()
                                        .setValue(CaveVines.BERRIES, hasFlowers);
                                level.setBlock(hp, vine, Block.UPDATE_CLIENTS);
                            } else {
                                break;
                            }
                        }
                    }
                }
                case CLOUDBERRY -> {
                    // Distribute only under ceiling
                    if (canHang && rb2 < 0.6f) {
                        int len = 2 + rnd.nextInt(5);
                        for (int i = 1; i <= len; i++) {
                            BlockPos hp = pos.below(i);
                            BlockState hst = level.getBlockState(hp);
                            if (hst.isAir() || isCarveReplaceable(hst)) {
                                boolean tip = (i == len);
                                BlockState vine = (tip ? ModBlocks.CLOUDBERRY_VINES.get() : ModBlocks.CLOUDBERRY_VINES_PLANT.get()).defaultBlockState()
                                        .setValue(CaveVines.BERRIES, rnd.nextBoolean());
                                level.setBlock(hp, vine, Block.UPDATE_CLIENTS);
                            } else {
                                break;
                            }
                        }
                    }
                }
                case MOSS_DAZE , HOLLOW-> {
                    if (canHang && rb2 < 0.5f) {
                        int len = 1 + rnd.nextInt(5);
                        for (int i = 1; i <= len; i++) {
                            BlockPos hp = pos.below(i);
                            BlockState hst = level.getBlockState(hp);
                            if (hst.isAir() || isCarveReplaceable(hst)) {
                                BlockState hmoss = ModBlocks.WILD_HANGING_MOSS.get().defaultBlockState()
                                        .setValue(HangingMossBlock.TIP, i == len);
                                level.setBlock(hp, hmoss, Block.UPDATE_CLIENTS);
                            } else {
                                break;
                            }
                        }
                    }
                    // 중앙 띠 아래에서 8칸 주기로 카포크 앵커 등록
                    if (br != null && br.variant == RiftLedge.Variant.HOLLOW) {
                        long bInt = Math.round(b);
                        long aInt = Math.round(a - br.sCenter * halfWidth);
                        if (Math.abs(aInt) <= 2 && Math.abs(bInt) % 8 == 0) {
                            if (canHang) {
                                BlockPos km = pos.below();
                                long th = (((long) localX) * 3129871L) ^ (((long) localY) * 116391L) ^ (((long) localZ) * 91811L) ^ seg.roughnessSeed;
                                if ((Math.abs(th) % 100 < 65)) seg.kapokAnchors.add(km);
                            }
                        }
                    }
                }
                default -> {
                }

            }
        }
    }

    static private void placeMossCarpet(WorldGenLevel level, BlockPos above, boolean ISDeadMoss, RandomSource rnd) {
        // Wild moss carpet, or pale moss carpet when dead; sides touching a wall get a wall face
        BlockState base = (ISDeadMoss ? Blocks.PALE_MOSS_CARPET : ModBlocks.WILD_MOSS_CARPET.get()).defaultBlockState().setValue(MossyCarpetBlock.BASE, true);
        // 수평 벽면 접촉 시 위 칸도 벽이면 TALL, 아니면 LOW
        for (Direction hdir : Direction.Plane.HORIZONTAL) {
            BlockPos side = above.relative(hdir);
            BlockState bs = level.getBlockState(side);
            if (bs.isSolid() || bs.isFaceSturdy(level, side, hdir.getOpposite())) {
                BlockPos sup = above.above().relative(hdir);
                boolean supportTall = level.getBlockState(sup).isSolid();
                WallSide ws = supportTall ? WallSide.TALL : WallSide.LOW;
                base = base.setValue(WildMossCarpetBlock.getProperty(hdir), ws);
            }
        }
        level.setBlock(above, base, Block.UPDATE_CLIENTS);
    }

    private static final BlockState[] FOREST_FLOWERS = new BlockState[]{
            Blocks.DANDELION.defaultBlockState(),
            Blocks.POPPY.defaultBlockState(),
            Blocks.BLUE_ORCHID.defaultBlockState(),
            Blocks.ALLIUM.defaultBlockState(),
            Blocks.AZURE_BLUET.defaultBlockState(),
            Blocks.RED_TULIP.defaultBlockState(),
            Blocks.ORANGE_TULIP.defaultBlockState(),
            Blocks.WHITE_TULIP.defaultBlockState(),
            Blocks.PINK_TULIP.defaultBlockState(),
            Blocks.OXEYE_DAISY.defaultBlockState(),
            Blocks.CORNFLOWER.defaultBlockState(),
            Blocks.LILY_OF_THE_VALLEY.defaultBlockState()
    };

    private static boolean canForestRockReplace(BlockState st) {
        if (st == null) return true;
        if (st.isAir()) return true;
        // allow replacing water and temporary/decorative plants in the way
        if (st.is(Blocks.WATER) || st.is(Blocks.WATER_CAULDRON)) return true;
        if (isCarveReplaceable(st)) return true;
        Block b = st.getBlock();
        if (b instanceof BushBlock || b instanceof CarpetBlock || b instanceof FlowerBlock || b instanceof DoublePlantBlock) return true;
        if (st.is(BlockTags.FLOWERS) || st.is(BlockTags.SMALL_FLOWERS) || st.is(BlockTags.REPLACEABLE)) return true;
        // do not break solid terrain blocks
        return !st.isSolid();
    }

    private static void placeForestRock(WorldGenLevel level, BlockPos origin, RandomSource rnd) {
        // Rounded footprint + gentle vertical falloff
        int radius = 1 + rnd.nextInt(2); // 1..2
        int height = 1 + rnd.nextInt(2); // 1..2
        BlockState[] palette = new BlockState[]{
                Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.MOSS_BLOCK.defaultBlockState(),
                Blocks.STONE.defaultBlockState(),
                Blocks.ANDESITE.defaultBlockState()
        };
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 0; dy <= height; dy++) {
                    double distSq = dx * dx + dz * dz + dy * dy * 1.5; // add vertical term
                    if (distSq <= (radius * radius) + rnd.nextDouble() * 0.8) {
                        BlockPos p = origin.offset(dx, dy, dz);
                        BlockState existing = level.getBlockState(p);
                        if (!canForestRockReplace(existing)) continue;
                        BlockState st = palette[rnd.nextInt(palette.length)];
                        level.setBlock(p, st, Block.UPDATE_CLIENTS);
                        // occasional moss/grass speckle
                        BlockPos above = p.above();
                        if (level.getBlockState(above).isAir() && rnd.nextFloat() < 0.35f) {
                            if (rnd.nextBoolean()) level.setBlock(above, Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
                            else level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }

    private static void placeForestFlowers(WorldGenLevel level, BlockPos origin, RandomSource rnd) {
        int radius = 1 + rnd.nextInt(2); // 1..2
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx*dx + dz*dz <= radius*radius + 1) {
                    BlockPos p = origin.offset(dx, 0, dz);
                    BlockPos under = p.below();
                    if (level.getBlockState(p).isAir() && level.getBlockState(under).isSolid()) {
                        if (rnd.nextFloat() < 0.65f) {
                            BlockState chosen = FOREST_FLOWERS[rnd.nextInt(FOREST_FLOWERS.length)];
                            level.setBlock(p, chosen, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }
}
