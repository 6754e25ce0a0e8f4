package net.torrarel.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.torrarel.TestGame;
import net.torrarel.util.PetOwnershipHelper;
import org.junit.jupiter.api.Test;

class PetTagComponentTest {
    private static LivingEntity load(ServerLevel level, String snbt) {
        return (LivingEntity) EntityType.loadEntityRecursive(TagParser.parseCompoundFully(snbt), level, EntitySpawnReason.COMMAND, e -> e);
    }

    @Test
    void theComponentAdoptsOldTagsAndTravelsWithTheEntityData() {
        ServerLevel level = TestGame.start().getSingleplayerServer().overworld();
        TestGame.directTaggingConfig().tagName = "buddy";
        assertEquals("pet", TorraRelComponents.PET_TAG.get(load(level, "{id: \"minecraft:wolf\", Tags: [\"pet\"]}")).getTagName());
        assertEquals("buddy", TorraRelComponents.PET_TAG.get(load(level, "{id: \"minecraft:wolf\", Tags: [\"pet\", \"buddy\"]}")).getTagName());
        assertEquals("", TorraRelComponents.PET_TAG.get(load(level, "{id: \"minecraft:wolf\", Tags: [\"other\"]}")).getTagName());

        TamableAnimal wolf = EntityType.WOLF.create(level, EntitySpawnReason.COMMAND);
        TorraRelComponents.setTag(wolf, "buddy");
        String saved = PetOwnershipHelper.captureEntityNbt(wolf);
        LivingEntity rebuilt = (LivingEntity) PetOwnershipHelper.reviveEntity(saved, level);
        assertEquals(wolf.getUUID(), rebuilt.getUUID());
        assertEquals("buddy", TorraRelComponents.PET_TAG.get(rebuilt).getTagName());

        TorraRelComponents.clearTagIfMatches(rebuilt, "pet");
        assertEquals("buddy", TorraRelComponents.PET_TAG.get(rebuilt).getTagName());
        TorraRelComponents.clearTagIfMatches(rebuilt, "buddy");
        assertEquals("", TorraRelComponents.PET_TAG.get(PetOwnershipHelper.reviveEntity(PetOwnershipHelper.captureEntityNbt(rebuilt), level)).getTagName());
    }
}
