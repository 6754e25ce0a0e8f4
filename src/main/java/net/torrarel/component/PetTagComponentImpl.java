/*
 * Holds one tag name per living entity, and it is never null because the setter and both read
 * paths map absence to the empty string. On creation on the server, the constructor adopts a
 * legacy command tag as the stored name. Two parallel persistence paths, CompoundTag and
 * ValueInput/ValueOutput, use the same "TagName" key. Both skip blank values on write, so a blank
 * name reads back as "".
 */
package net.torrarel.component;

import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class PetTagComponentImpl implements PetTagComponent {
    private String tagName = "";

    public PetTagComponentImpl(LivingEntity entity) {
        migrateOldCommandTags(entity);
    }

    /**
     * On the server, adopts the legacy "pet" command tag as the stored tag name when no tag is
     * stored yet.
     */
    private void migrateOldCommandTags(LivingEntity entity) {
        // Skips client-side entities, so only the server performs the migration.
        if (!tagName.isBlank() || entity.level().isClientSide()) return;
        String legacyCommandTag = "pet";
        // Loops over a snapshot copy of the entity's tags rather than the live tag set.
        for (String commandTag : Set.copyOf(entity.entityTags())) {
            if (commandTag.equals(legacyCommandTag)) {
                tagName = commandTag;
                return;
            }
        }
    }

    @Override
    public String getTagName() {
        return tagName;
    }

    @Override
    public void setTagName(String tagName) {
        this.tagName = tagName == null ? "" : tagName;
    }

    public void readFromNbt(CompoundTag tag, HolderLookup.Provider registryLookup) {
        // A missing key yields "" rather than null, keeping the non-null invariant.
        tagName = tag.getString("TagName").orElse("");
    }

    /** Empty values are omitted. */
    public void writeToNbt(CompoundTag tag, HolderLookup.Provider registryLookup) {
        if (!tagName.isBlank()) tag.putString("TagName", tagName);
    }

    @Override
    public void writeData(ValueOutput view) {
        if (!tagName.isBlank()) view.putString("TagName", tagName);
    }

    @Override
    public void readData(ValueInput view) {
        tagName = view.getStringOr("TagName", "");
    }
}
