// Stand-in for Minecraft 26.1: the bell block (facing and attachment; ringing is left to subclasses here).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.Property;

public class BellBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");
    public static final Property<BellAttachType> ATTACHMENT = new Property<>("attachment");

    public BellBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected Map<Property<?>, Object> defaultValues() {
        // Has no POWERED property, unlike Minecraft's bell.
        return Map.of(FACING, Direction.NORTH, ATTACHMENT, BellAttachType.FLOOR);
    }
}
