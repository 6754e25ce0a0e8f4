/*
 * Lets a player mark a living entity with the configured tag name, or clear that mark while
 * sneaking. The mark is stored both as a vanilla entity tag and through TorraRelComponents, and is
 * recorded in PetRegistry. tryTag runs its checks in a fixed order, and each check ends the
 * interaction with SUCCESS: player, villager, sneak-untag, deny/hostile, quick-name,
 * strict-tameable, then already-tagged. When an unnamed entity hits the quick-name path, the
 * server sends an OpenNameScreenPayload, and tryNameAndTag is a separate server-side entry that
 * names and tags in one step. Every completed tag or untag invalidates the pet list cache, damages
 * the stack unless durability is infinite, and may start a cooldown.
 */
package net.torrarel.item;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.torrarel.TorraRel;
import net.torrarel.component.TorraRelComponents;
import net.torrarel.config.TorraRelConfig;
import net.torrarel.net.OpenNameScreenPayload;
import net.torrarel.registry.PetRegistry;
import net.torrarel.util.PetOwnershipHelper;

public class PetTaggerItem extends Item {

    public PetTaggerItem(Item.Properties settings) { super(settings); }

    /**
     * Hands all behaviour to the public static tryTag, which takes the stack and hand explicitly,
     * so it can be reached without going through this override.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack,
                                                  Player user,
                                                  LivingEntity entity,
                                                  InteractionHand hand) {
        return tryTag(user, entity, stack, hand);
    }

    /**
     * Reads the config on every call, so the first line always shows the current tag name as its
     * argument.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        TorraRelConfig config = TorraRelConfig.get();
        tooltip.accept(Component.translatable("item.bell-of-companions.pet_tagger.tooltip", config.tagName).withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.bell-of-companions.pet_tagger.tooltip.remove").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Hides the bar in the same mode in which damageIfEnabled skips damage, so a bar never shows
     * for a stack that cannot wear down.
     */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        if (TorraRelConfig.get().infiniteDurability) return false;
        return super.isBarVisible(stack);
    }

    /**
     * Runs on both sides, but only the server changes state or sends messages, and the client just
     * returns SUCCESS. The sneak branch comes before the list and Enemy checks, so a denylisted or
     * hostile entity that is already tagged can still be untagged.
     */
    public static InteractionResult tryTag(Player user, LivingEntity entity, ItemStack stack, InteractionHand hand) {
        Level world = user.level();
        TorraRelConfig config = TorraRelConfig.get();
        final String tagName = config.tagName;

        // Players are refused before any other check, including untagging.
        if (entity instanceof Player) {
            if (!world.isClientSide()) {
                user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.no_players"));
            }
            return InteractionResult.SUCCESS;
        }

        // This check also precedes the sneak branch, so while protection is on, a tagged villager
        // or trader cannot be untagged with this item.
        if (config.protectVillagersFromRecall && (entity instanceof Villager || entity instanceof WanderingTrader)) {
            if (!world.isClientSide()) {
                user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.no_villagers"));
            }
            return InteractionResult.SUCCESS;
        }

        // isTagged accepts either storage, so removal clears both. The entity tag is removed only
        // if present, and the component is cleared only if it matches.
        if (user.isShiftKeyDown()) {
            if (isTagged(entity, tagName)) {
                if (!world.isClientSide()) {
                    if (entity.entityTags().contains(tagName)) entity.removeTag(tagName);
                    TorraRelComponents.clearTagIfMatches(entity, tagName);

                    if (user instanceof ServerPlayer sp) {
                        MinecraftServer server = sp.level().getServer();
                        if (server != null) {
                            // Passes false here, where both tagging paths pass true.
                            PetRegistry.get(server).upsertFromEntity(sp, entity, false);
                        }
                    }
                    TorraRel.invalidatePetListCache();
                    if (config.verboseMessages) {
                        user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.untagged", entity.getDisplayName()));
                    }
                    damageIfEnabled(user, stack, hand, config);

                    // Converts seconds to ticks at 20 per second, so 3 seconds becomes 60 ticks. A
                    // negative setting clamps to 0, and 0 adds no cooldown.
                    int cd = Math.max(0, config.recallCooldownSeconds * 20);
                    if (cd > 0) {
                        user.getCooldowns().addCooldown(stack, cd);
                    }
                }
            } else if (!world.isClientSide()) {
                user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.not_tagged"));
            }
            return InteractionResult.SUCCESS;
        }

        // The denylist always wins, even for a type that is also allowlisted. The allowlist only
        // lifts the Enemy block here and the strict-tameable block below. With
        // allowNonTameableTagging on, an Enemy is not blocked at this step.
        boolean allowlisted = isEntityIdListed(entity, config.taggerEntityAllowlist);
        boolean denylisted = isEntityIdListed(entity, config.taggerEntityDenylist);
        if (denylisted || (!config.allowNonTameableTagging && entity instanceof Enemy && !allowlisted)) {
            if (!world.isClientSide()) {
                user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.hostile_blocked"));
            }
            return InteractionResult.SUCCESS;
        }

        // This branch always returns, so an unnamed entity never reaches the already-tagged check.
        // An unnamed pet that is already tagged gets the name screen again.
        if (config.quickNameEnabled && !entity.hasCustomName()) {
            if (config.requireNameTagForQuickName) {
                // Only checks that a name tag is present; none is removed from the inventory here.
                boolean hasNameTag = user.getInventory().contains(new ItemStack(Items.NAME_TAG));
                if (!hasNameTag) {
                    if (!world.isClientSide()) {
                        user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.needs_name_tag"));
                    }
                    return InteractionResult.SUCCESS;
                }
            }

            // Ownership is required on this path whatever strictTameableOnly or the allowlist say.
            if (!PetOwnershipHelper.isOwnedTameable(entity, user, config.enableReflectionTameableChecks)) {
                if (!world.isClientSide()) {
                    user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.not_tamed"));
                    if (config.showTameReminder) {
                        user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.tame_first_hint"));
                    }
                }
                return InteractionResult.SUCCESS;
            }

            // Sends only the entity's network id and the hand used. Nothing is tagged, damaged or
            // put on cooldown at this step.
            if (!world.isClientSide() && user instanceof ServerPlayer sp) {
                ServerPlayNetworking.send(sp, new OpenNameScreenPayload(entity.getId(), hand));
            }
            return InteractionResult.SUCCESS;
        }

        // Ownership is enforced here only when strictTameableOnly is on, and allowlisted types
        // pass even when untamed. A fox gets its own message.
        boolean ownedTameable = PetOwnershipHelper.isOwnedTameable(entity, user, config.enableReflectionTameableChecks);
        if (config.strictTameableOnly && !ownedTameable) {
            if (!allowlisted) {
                if (!world.isClientSide()) {
                    if (entity instanceof Fox) {
                        user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.fox_not_trusted"));
                    } else {
                        user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.not_tamed"));
                    }
                }
                return InteractionResult.SUCCESS;
            }
        }

        // Returning here means an entity that is already tagged costs no durability and starts no
        // cooldown.
        if (isTagged(entity, tagName)) {
            if (!world.isClientSide()) {
                user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.already_tagged"));
            }
            return InteractionResult.SUCCESS;
        }

        if (!world.isClientSide()) {
            // Writes both storages so that isTagged and the untag branch find the mark through
            // either one.
            entity.addTag(tagName);
            TorraRelComponents.setTag(entity, tagName);

            if (user instanceof ServerPlayer sp) {
                MinecraftServer server = sp.level().getServer();
                if (server != null) {
                    PetRegistry.get(server).upsertFromEntity(sp, entity, true);
                }
            }
            TorraRel.invalidatePetListCache();
            if (config.verboseMessages) {
                user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.tagged", entity.getDisplayName()));
            }

            // A null player plays the sound to everyone nearby, including the user.
            world.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 1.1f);

            damageIfEnabled(user, stack, hand, config);

            int cd = Math.max(0, config.recallCooldownSeconds * 20);
            if (cd > 0) {
                user.getCooldowns().addCooldown(stack, cd);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Names the entity and tags it for the given player. */
    public static void tryNameAndTag(ServerPlayer player, LivingEntity entity, String name, InteractionHand hand) {
        TorraRelConfig config = TorraRelConfig.get();

        // Has no client-side guard, so it expects to run on the server. Unlike tryTag, it skips
        // the player, list, Enemy and already-tagged checks, and it rejects a null or blank name
        // such as "   " first.
        if (name == null || name.isBlank()) {
            player.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.name_empty"));
            return;
        }
        if (config.requireNameTagForQuickName) {
            boolean hasNameTag = player.getInventory().contains(new ItemStack(Items.NAME_TAG));
            if (!hasNameTag) {
                player.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.needs_name_tag"));
                return;
            }
        }

        if (config.protectVillagersFromRecall && (entity instanceof Villager || entity instanceof WanderingTrader)) {
            player.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.no_villagers"));
            return;
        }

        if (!PetOwnershipHelper.isOwnedTameable(entity, player, config.enableReflectionTameableChecks)) {
            player.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.not_tamed"));
            if (config.showTameReminder) {
                player.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.tame_first_hint"));
            }
            return;
        }

        // Stores the trimmed name, so "  Rex " becomes "Rex".
        entity.setCustomName(Component.literal(name.trim()));

        String tagName = config.tagName;
        entity.addTag(tagName);
        TorraRelComponents.setTag(entity, tagName);

        MinecraftServer server = player.level().getServer();
        if (server != null) {
            PetRegistry.get(server).upsertFromEntity(player, entity, true);
        }

        TorraRel.invalidatePetListCache();
        if (config.verboseMessages) {
            player.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_tagger.tagged", entity.getDisplayName()));
        }

        // Looks the stack up from the hand at this point; if that hand is empty, damageIfEnabled
        // applies no damage.
        ItemStack stack = player.getItemInHand(hand);
        damageIfEnabled(player, stack, hand, config);

        int cd = Math.max(0, config.recallCooldownSeconds * 20);
        if (cd > 0) {
            player.getCooldowns().addCooldown(stack, cd);
        }
    }

    /**
     * Maps the hand to its equipment slot so that hurtAndBreak can break the stack in the right
     * slot. Each use costs durabilityPerUse.
     */
    private static void damageIfEnabled(Player user, ItemStack stack, InteractionHand hand, TorraRelConfig config) {
        if (config.infiniteDurability || stack.isEmpty()) return;
        EquipmentSlot slot = (hand == InteractionHand.MAIN_HAND) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        stack.hurtAndBreak(config.durabilityPerUse, user, slot);
    }

    /**
     * A mark in either storage counts as tagged.
     */
    private static boolean isTagged(LivingEntity entity, String tagName) {
        return entity.entityTags().contains(tagName) || TorraRelComponents.isTagged(entity, tagName);
    }

    /**
     * Compares the registry id string, such as "minecraft:wolf", for an exact match. A null or
     * empty list means nothing is listed.
     */
    private static boolean isEntityIdListed(LivingEntity entity, List<String> ids) {
        if (ids == null || ids.isEmpty()) return false;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        return ids.contains(id);
    }
}
