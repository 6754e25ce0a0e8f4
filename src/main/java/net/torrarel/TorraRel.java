/*
 * Sets up the server side of a Fabric pet mod: it loads config, registers blocks, items, network
 * payloads, event hooks and commands, then serves pet actions sent by clients. Client requests
 * arrive on the network thread and are handed to the server thread, where they consult
 * PetRegistry, find or recreate the pet entity, and reply with chat messages or a pet list. The
 * pet list is built from a world scan plus registry records and cached per player. Handlers such
 * as recall, revive, untag and remove call invalidatePetListCache so the next request rebuilds the
 * list. A once-per-second end-of-tick pass recalls low-health tagged pets, and server stop clears
 * the static timing and cache maps.
 */
package net.torrarel;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrarel.component.TorraRelComponents;
import net.torrarel.config.TorraRelConfig;
import net.torrarel.item.TorraRelItem;
import net.torrarel.item.PetTaggerItem;
import net.torrarel.net.OpenNameScreenPayload;
import net.torrarel.net.PetActionPayload;
import net.torrarel.net.PetListRequestPayload;
import net.torrarel.net.PetListResponsePayload;
import net.torrarel.net.TagAndNamePayload;
import net.torrarel.registry.PetRegistry;
import net.torrarel.util.PetOwnershipHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric calls onInitialize once at startup. Every other member is static and holds either shared
 * state or helpers for the callbacks that onInitialize registers.
 */
public class TorraRel implements ModInitializer {
	public static final String MOD_ID = "bell-of-companions";
	public static final Logger LOGGER = LoggerFactory.getLogger("Bell of Companions");

	/**
	 * invalidatePetListCache bumps this counter. Each cache entry stores the value it was built
	 * under and is rejected once the counter moves on. The value is exposed through
	 * currentPetTagVersion and is not reset on server stop.
	 */
	private static long petTagVersion = 0L;
	/**
	 * Minimum gap between two registry backfills for one player is 15000 ms. A client that polls
	 * the list more often still triggers at most one backfill every 15 s.
	 */
	private static final long REGISTRY_BACKFILL_COOLDOWN_MS = 15000L;
	/**
	 * A cached pet list lives for 900 ms, so repeated requests inside that window reuse the same
	 * entries.
	 */
	private static final long PET_LIST_CACHE_TTL_MS = 900L;
	/**
	 * This is a squared movement tolerance. A value of 16.0 lets a player drift up to 4 blocks
	 * from where a nearby-only list was built before it is rebuilt.
	 */
	private static final double PET_LIST_CACHE_MOVE_EPSILON_SQ = 16.0;
	/**
	 * Maps a player UUID to the earliest wall-clock time, in ms, at which that player's next
	 * backfill may run.
	 */
	private static final Map<UUID, Long> registryBackfillByPlayer = new HashMap<>();
	/**
	 * Holds the last built list for each player. invalidatePetListCache clears the whole map
	 * rather than single entries.
	 */
	private static final Map<UUID, PetListCacheEntry> petListCacheByPlayer = new HashMap<>();
	/**
	 * Maps a pet UUID to the wall-clock time, in ms, until which auto-recall skips that pet.
	 * Expired entries are purged at the start of each pass.
	 */
	private static final Map<UUID, Long> autoRecallCooldownByPet = new HashMap<>();
	/**
	 * Wall-clock time of the last auto-recall pass. It limits the per-tick handler to one pass per
	 * second.
	 */
	private static long lastAutoRecallCheckMs = 0L;

	/**
	 * Config is loaded before anything else because the reflection check below reads
	 * TorraRelConfig.get() straight away.
	 */
	@Override
	public void onInitialize() {
		// Load config
		TorraRelConfig.load();

		// Register custom blocks
		TorraRelBlocks.init();

		// Register items
		TorraRelItems.init();

		// Warn if reflection checks are enabled
		if (TorraRelConfig.get().enableReflectionTameableChecks) {
			LOGGER.warn("Reflection-based tameable checks are enabled. Some modded entities may not be compatible.");
		}

		// Register networking packets
		PayloadTypeRegistry.clientboundPlay().register(OpenNameScreenPayload.ID, OpenNameScreenPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(PetListResponsePayload.ID, PetListResponsePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(TagAndNamePayload.ID, TagAndNamePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(PetListRequestPayload.ID, PetListRequestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(PetActionPayload.ID, PetActionPayload.CODEC);
		ServerLifecycleEvents.SERVER_STOPPING.register(PetRegistry::onServerStopped);
		// Static maps outlive a server instance within the same JVM. Emptying them on stop keeps
		// per-player cooldowns and cached lists from carrying over into the next world.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			registryBackfillByPlayer.clear();
			petListCacheByPlayer.clear();
			autoRecallCooldownByPet.clear();
		});
		ServerTickEvents.END_SERVER_TICK.register(TorraRel::runAutoRecallTick);

		// A death is recorded only for pets the registry already knows. Untagged records already
		// marked dead are skipped, but tagged records are marked again on every death.
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
			if (!(entity instanceof LivingEntity living)) {
				return;
			}
			MinecraftServer server = living.level().getServer();
			if (server == null) {
				return;
			}
			PetRegistry registry = PetRegistry.get(server);
			PetRegistry.PetRecord record = registry.getRecord(living.getUUID());
			if (record == null || (!record.tagged && record.dead)) {
				return;
			}
			registry.markDeath(living);
			invalidatePetListCache();
		});

		// The handler acts only on the server, only when the hand holds the pet tagger and only
		// when the target is living. Every other case returns PASS so normal interaction
		// continues.
		UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			if (!(player instanceof ServerPlayer serverPlayer)) {
				return InteractionResult.PASS;
			}
			if (!serverPlayer.getItemInHand(hand).is(TorraRelItems.PET_TAGGER)) {
				return InteractionResult.PASS;
			}
			if (!(entity instanceof LivingEntity livingEntity)) {
				return InteractionResult.PASS;
			}
			return PetTaggerItem.tryTag(serverPlayer, livingEntity, serverPlayer.getItemInHand(hand), hand);
		});

		ServerPlayNetworking.registerGlobalReceiver(TagAndNamePayload.ID, (payload, context) -> {
			int entityId = payload.entityId();
			String name = payload.name();
			InteractionHand hand = payload.hand();

			// Payload fields are read on the network thread, then the lookup runs on the server
			// thread. The tagger check is repeated there because the hand may have changed since
			// the client sent the packet. The entity id is resolved only in the player's current
			// level.
			context.server().execute(() -> {
				ServerPlayer player = context.player();
				Entity target = player.level().getEntity(entityId);
				if (target instanceof LivingEntity livingEntity && player.getItemInHand(hand).is(TorraRelItems.PET_TAGGER)) {
					PetTaggerItem.tryNameAndTag(player, livingEntity, name, hand);
				}
			});
		});

		// The reply carries the cached or rebuilt list together with the current recall distance
		// limit.
		ServerPlayNetworking.registerGlobalReceiver(PetListRequestPayload.ID, (payload, context) -> {
			context.server().execute(() -> {
				ServerPlayer player = context.player();
				TorraRelConfig config = TorraRelConfig.get();
				List<PetListResponsePayload.PetListEntry> entries = buildPetListEntriesCached(player, config);
				ServerPlayNetworking.send(player, new PetListResponsePayload(entries, config.maxRecallDistanceBlocks));
			});
		});

		ServerPlayNetworking.registerGlobalReceiver(PetActionPayload.ID, (payload, context) -> {
			context.server().execute(() -> handlePetAction(context.player(), payload));
		});

		// Commands: /torrarel resetconfig and /torrarel reloadconfig
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(net.minecraft.commands.Commands.literal("torrarel")
						.then(net.minecraft.commands.Commands.literal("resetconfig")
								.executes(context -> {
									TorraRelConfig.resetToDefaultsWithBalancedPreset();
									context.getSource().sendSuccess(
											() -> Component.literal("Pet Bell config reset to defaults with BALANCED preset!"),
											false
									);
									return 1;
								})
						)
						.then(net.minecraft.commands.Commands.literal("reloadconfig")
								.executes(context -> {
									TorraRelConfig.load();
									context.getSource().sendSuccess(
										() -> Component.literal("Pet Bell config reloaded!"),
										false
									);
									return 1;
								})
						)
				)
		);

		// Command: /torrarel exportRegistry
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(
						net.minecraft.commands.Commands.literal("torrarel")
						.then(net.minecraft.commands.Commands.literal("exportRegistry")
						.executes(context -> {
							// This registers a second torrarel literal, which Brigadier merges
							// with the first, so exportRegistry sits beside resetconfig and
							// reloadconfig. Only the file name of the returned backup path is
							// shown. Any exception becomes a failure message, and the command
							// still returns 1.
							MinecraftServer server = context.getSource().getServer();
							PetRegistry reg = PetRegistry.get(server);
							try {
								java.nio.file.Path p = reg.exportBackup("");
								context.getSource().sendSuccess(() -> Component.translatable("screen.bell-of-companions.export.success", p.getFileName()), false);
							} catch (Exception e) {
								context.getSource().sendFailure(Component.translatable("screen.bell-of-companions.export.failed", e.getMessage()));
							}
							return 1;
						}))));

		// Command: /torrarel importRegistry <file>
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(
						net.minecraft.commands.Commands.literal("torrarel")
						.then(net.minecraft.commands.Commands.literal("importRegistry")
						.then(net.minecraft.commands.Commands.argument("file", StringArgumentType.string())
							.executes(context -> {
								// The file argument uses StringArgumentType.string(), so a name
								// containing spaces must be quoted. On success the count returned
								// by importBackup is reported; on an exception a failure message
								// is sent and the command still returns 1.
								String file = StringArgumentType.getString(context, "file");
								MinecraftServer server = context.getSource().getServer();
								PetRegistry reg = PetRegistry.get(server);
								try {
									int imported = reg.importBackup(file, false);
									context.getSource().sendSuccess(() -> Component.translatable("screen.bell-of-companions.import.success", imported), false);
								} catch (Exception e) {
									context.getSource().sendFailure(Component.translatable("screen.bell-of-companions.import.failed", e.getMessage()));
								}
								return 1;
							})))));

		LOGGER.info("Bell of Companions mod loaded.");
	}

	/**
	 * Runs at the end of every server tick but does real work at most once per 1000 ms of wall
	 * time. For each online player it walks that owner's registry records and skips untagged pets,
	 * dead pets, pets still cooling down and pets not loaded in the player's own level. Each
	 * remaining pet at or below the health threshold is recalled.
	 */
	private static void runAutoRecallTick(MinecraftServer server) {
		TorraRelConfig config = TorraRelConfig.get();
		if (!config.autoRecallLowHealthEnabled) {
			return;
		}
		long nowMs = System.currentTimeMillis();
		if (nowMs - lastAutoRecallCheckMs < 1000L) {
			return;
		}
		lastAutoRecallCheckMs = nowMs;
		// Purging before the loop leaves the map holding only pets that are still inside their
		// cooldown.
		autoRecallCooldownByPet.entrySet().removeIf(entry -> entry.getValue() <= nowMs);

		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			PetRegistry registry = PetRegistry.get(server);
			List<PetRegistry.PetRecord> pets = registry.getOwnerRecords(player.getUUID());
			for (PetRegistry.PetRecord record : pets) {
				if (!record.tagged || record.dead) {
					continue;
				}
				Long blockedUntil = autoRecallCooldownByPet.get(record.petUuid);
				if (blockedUntil != null && blockedUntil > nowMs) {
					continue;
				}
				Entity entity = findPetEntity(player, record.petUuid);
				// Pets with max health at or below zero are skipped so the percentage below never
				// divides by zero.
				if (!(entity instanceof LivingEntity living) || living.level() != player.level()
					|| !living.isAlive() || living.getMaxHealth() <= 0.0F) {
					continue;
				}
				// Example: 4 of 20 health gives 20.0. With a threshold of 25 the pet is recalled,
				// and a pet at exactly 25 is recalled too.
				double healthPercent = (living.getHealth() / living.getMaxHealth()) * 100.0;
				if (healthPercent > config.autoRecallLowHealthThresholdPercent) {
					continue;
				}
				Vec3 target = resolveAutoRecallTarget(player.level(), player, config);
				// The cast to ServerLevel holds because the check above confirmed the pet shares
				// the player's level.
				TorraRelItem.recallSinglePet((ServerLevel) living.level(), living, target, config, config.autoRecallWarningEffects ? 0.8 : 0.0);
				registry.upsertFromEntity(player, living, true);
				// The cooldown is stored as an absolute time in ms. For example, 30 seconds set at
				// nowMs 1000 blocks the pet until 31000.
				autoRecallCooldownByPet.put(record.petUuid, nowMs + config.autoRecallCooldownSeconds * 1000L);
				sendVerbosePetListMessage(player, Component.literal("Auto-recalled " + living.getName().getString() + " (low health)."));
				invalidatePetListCache();
			}
		}
	}

	/**
	 * A pet bell is used only in nearest_bell mode and only when one is found. Any other mode, or
	 * no bell in range, falls back to the player's position.
	 */
	private static Vec3 resolveAutoRecallTarget(ServerLevel world, ServerPlayer player, TorraRelConfig config) {
		if ("nearest_bell".equals(config.autoRecallTargetMode)) {
			Vec3 bellTarget = findNearestTorraRelTarget(world, player.blockPosition(), config.autoRecallBellSearchRadius);
			if (bellTarget != null) {
				return bellTarget;
			}
		}
		return player.position();
	}

	/**
	 * Checks every block in a box around center: 2r+1 wide on x and z, with r at least 1, and 13
	 * layers on y. A radius of 8 gives 17 × 17 × 13 = 3757 positions. Positions in unloaded chunks
	 * are skipped, not loaded.
	 */
	private static Vec3 findNearestTorraRelTarget(ServerLevel world, BlockPos center, int horizontalRadius) {
		int radius = Math.max(1, horizontalRadius);
		int yRadius = 6;
		double bestDistSq = Double.POSITIVE_INFINITY;
		BlockPos best = null;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				for (int dy = -yRadius; dy <= yRadius; dy++) {
					BlockPos check = center.offset(dx, dy, dz);
					if (!world.hasChunkAt(check)) {
						continue;
					}
					if (!world.getBlockState(check).is(TorraRelBlocks.PET_BELL_BLOCK)) {
						continue;
					}
					// The closest bell wins by squared distance to center. On a tie the first one
					// found is kept, so the loop order decides.
					double distSq = check.distSqr(center);
					if (distSq < bestDistSq) {
						bestDistSq = distSq;
						best = check.immutable();
					}
				}
			}
		}
		if (best == null) {
			return null;
		}
		// The target is the centre of the bell block horizontally and 0.6 above its base.
		return new Vec3(best.getX() + 0.5, best.getY() + 0.6, best.getZ() + 0.5);
	}

	/**
	 * Dispatches on the action string. recall_batch carries a comma-separated list of UUIDs in the
	 * petUuid field. Every other action needs a single parseable UUID and returns silently without
	 * one; an unknown action also does nothing.
	 */
	private static void handlePetAction(ServerPlayer player, PetActionPayload payload) {
		String action = payload.action();
		
		// Handle batch recall
		if ("recall_batch".equals(action)) {
			if (!hasRequiredActionItem(player, TorraRelItems.PET_BELL)) {
				player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.need_bell"));
				return;
			}
			String list = payload.petUuid();
			if (list == null || list.isBlank()) return;
			String[] parts = list.split(",");
			// Entries that fail UUID parsing are skipped. Each valid entry goes through
			// handleRecallAction, which runs its own bell and ownership checks for that pet.
			for (String p : parts) {
				try {
					UUID id = UUID.fromString(p);
					// Re-use single recall logic
					handleRecallAction(player, id);
				} catch (IllegalArgumentException ignored) {}
			}
			return;
		}

		UUID petUuid = null;
		// Catching Exception also covers a null petUuid field. petUuid then stays null and the
		// call ends.
		try {
			petUuid = UUID.fromString(payload.petUuid());
		} catch (Exception ignored) {
		}
		if (petUuid == null) {
			return;
		}

		if ("recall".equals(action)) {
			handleRecallAction(player, petUuid);
			return;
		}

		if ("toggle_pinned".equals(action)) {
			handleTogglePinnedAction(player, petUuid);
			return;
		}

		// Moves the player, not the pet, to the stored death spot. This needs a bell, an existing
		// record and a dead flag on it.
		if ("teleport_death".equals(action)) {
			if (!hasRequiredActionItem(player, TorraRelItems.PET_BELL)) {
				player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.need_bell"));
				return;
			}
			MinecraftServer server = player.level().getServer();
			if (server == null) return;
			PetRegistry registry = PetRegistry.get(server);
			PetRegistry.PetRecord record = registry.getRecord(petUuid);
			if (record == null) {
				player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.unloaded"));
				return;
			}
			if (!record.dead) {
				player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.not_dead"));
				return;
			}
			TorraRelConfig config = TorraRelConfig.get();
			// With cross-dimension teleport off, the player must stand in the death dimension. A
			// null stored dimension fails this comparison, so the mismatch message is sent before
			// the blank check below is reached.
			if (!config.allowCrossDimensionTeleport) {
				String currentDim = player.level().dimension().identifier().toString();
				if (!currentDim.equals(record.lastDeathDimension)) {
					player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.death_dimension_mismatch"));
					return;
				}
			}
			try {
				if (record.lastDeathDimension == null || record.lastDeathDimension.isBlank()) {
					player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.unloaded"));
					return;
				}
				Identifier dimId = Identifier.tryParse(record.lastDeathDimension);
				if (dimId == null) {
					player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.teleport_failed", "Invalid dimension"));
					return;
				}
				ResourceKey<Level> targetKey = ResourceKey.create(Registries.DIMENSION, dimId);
				ServerLevel targetWorld = server.getLevel(targetKey);
				if (targetWorld == null) {
					player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.teleport_failed", "Target world not found"));
					return;
				}
				// Teleport player (not the pet)
				player.teleportTo(targetWorld, record.lastDeathX, record.lastDeathY, record.lastDeathZ, java.util.Set.of(), player.getYRot(), player.getXRot(), true);
				sendVerbosePetListMessage(player, Component.translatable("screen.bell-of-companions.pet_list.action.teleported_death"));
			} catch (Exception e) {
				player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.teleport_failed", e.getMessage()));
			}
			return;
		}

		// The owner check applies only when a record exists. With respawning enabled and a record
		// present, the pet is rebuilt in its death dimension; otherwise only the registry entry is
		// revived.
		if ("revive".equals(action)) {
			MinecraftServer server = player.level().getServer();
			if (server == null) return;
			PetRegistry registry = PetRegistry.get(server);
			PetRegistry.PetRecord record = registry.getRecord(petUuid);
			if (record != null && !player.getUUID().equals(record.ownerUuid)) {
				player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.denied"));
				return;
			}
			
			TorraRelConfig config = TorraRelConfig.get();
			if (record != null && config.reviveRespawnEntity) {
				try {
					String reviveDimension = record.lastDeathDimension;
					double reviveX = record.lastDeathX;
					double reviveY = record.lastDeathY;
					double reviveZ = record.lastDeathZ;
					if (reviveDimension == null || reviveDimension.isBlank()) {
						player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.revive_failed", "Missing revive dimension"));
						return;
					}
					Identifier dimId = Identifier.tryParse(reviveDimension);
					if (dimId == null) {
						player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.revive_failed", "Invalid revive dimension"));
						return;
					}
					ResourceKey<Level> targetKey = ResourceKey.create(Registries.DIMENSION, dimId);
					ServerLevel targetWorld = server.getLevel(targetKey);
					if (targetWorld == null) {
						player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.revive_failed", "Target world not found"));
						return;
					}
					LivingEntity living = null;
					// Saved NBT is tried first. If it does not yield a living entity, a fresh
					// entity of the stored type is created instead, without the saved data.
					Entity revived = PetOwnershipHelper.reviveEntity(record.savedNbt, targetWorld);
					if (revived instanceof LivingEntity revivedLiving) {
						living = revivedLiving;
					}
					if (living == null) {
						Identifier typeId = Identifier.tryParse(record.typeId);
						if (typeId == null) {
							player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.revive_failed", "Invalid entity type"));
							return;
						}
						EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(typeId);
						Entity created = entityType.create(targetWorld, EntitySpawnReason.COMMAND);
						if (!(created instanceof LivingEntity)) {
							player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.revive_failed", "Entity is not living"));
							return;
						}
						living = (LivingEntity) created;
					}
					// The pet keeps its old UUID so the registry record, which is keyed by that
					// UUID, still matches the new entity. It is placed at the death spot facing
					// the player's direction, with full health and no motion.
					living.setUUID(petUuid);
					living.snapTo(reviveX, reviveY, reviveZ, player.getYRot(), player.getXRot());
					living.setHealth(living.getMaxHealth());
					living.deathTime = 0;
					living.hurtTime = 0;
					living.fallDistance = 0.0;
					living.setDeltaMovement(0.0, 0.0, 0.0);
					if (record.name != null && !record.name.isBlank()) {
						living.setCustomName(Component.literal(record.name));
						living.setCustomNameVisible(true);
					}
					// Tameable pets get the reviving player as owner. Foxes get trust restored
					// from the recorded owner, who is this player because of the owner check
					// above.
					if (living instanceof TamableAnimal tameable) {
						tameable.setOwner(player);
						tameable.setTame(true, true);
					} else if (living instanceof net.minecraft.world.entity.animal.fox.Fox fox) {
						PetOwnershipHelper.applyFoxTrust(fox, record.ownerUuid);
					}
					// The tag is applied before addFreshEntity so the entity enters the world
					// already tagged. The registry is then refreshed from the entity and marked as
					// revived.
					String tagName = config.tagName;
					living.addTag(tagName);
					TorraRelComponents.setTag(living, tagName);
					targetWorld.addFreshEntity(living);
					registry.upsertFromEntity(player, living, true);
					registry.revive(petUuid);
					invalidatePetListCache();
					sendVerbosePetListMessage(player, Component.translatable("screen.bell-of-companions.pet_list.action.revived"));
				} catch (Exception e) {
					player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.revive_failed", e.getMessage()));
				}
				return;
			}
			// This point is reached when respawning is off or no record exists. Only registry
			// state changes here, and no entity is spawned.
			registry.revive(petUuid);
			invalidatePetListCache();
			sendVerbosePetListMessage(player, Component.translatable("screen.bell-of-companions.pet_list.action.revived"));
			return;
		}

		if ("untag".equals(action)) {
			handleUntagAction(player, petUuid);
			return;
		}

		// Unlike recall and untag, remove needs no item. It only requires that an existing record
		// belongs to this player.
		if ("remove".equals(action)) {
			MinecraftServer server = player.level().getServer();
			if (server == null) return;
			PetRegistry registry = PetRegistry.get(server);
			PetRegistry.PetRecord record = registry.getRecord(petUuid);
			if (record != null && !player.getUUID().equals(record.ownerUuid)) {
				player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.denied"));
				return;
			}
			registry.remove(petUuid);
			invalidatePetListCache();
			sendVerbosePetListMessage(player, Component.translatable("screen.bell-of-companions.pet_list.action.removed"));
			return;
		}
	}

	/**
	 * If the pet has no record but is loaded in some level, a record is first created from the
	 * entity with its current tag state. Pinning therefore also works on pets known only from the
	 * world.
	 */
	private static void handleTogglePinnedAction(ServerPlayer player, UUID petUuid) {
		MinecraftServer server = player.level().getServer();
		if (server == null) return;
		PetRegistry registry = PetRegistry.get(server);
		PetRegistry.PetRecord record = registry.getRecord(petUuid);
		if (record == null) {
			Entity loaded = findPetEntity(player, petUuid);
			if (loaded instanceof LivingEntity living) {
				registry.upsertFromEntity(player, living, isTagged(living, TorraRelConfig.get().tagName));
				record = registry.getRecord(petUuid);
			}
		}
		if (record == null) {
			player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.unloaded"));
			return;
		}
		if (!player.getUUID().equals(record.ownerUuid)) {
			player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.denied"));
			return;
		}
		boolean pinned = registry.togglePinned(player.getUUID(), petUuid);
		invalidatePetListCache();
		sendVerbosePetListMessage(player, Component.literal(pinned ? "Pet pinned." : "Pet unpinned."));
	}

	/**
	 * Finds the pet in up to four steps and stops at the first success. The steps are: any loaded
	 * level by UUID, chunks around the player, chunks around the recorded last position, and
	 * finally recreation from saved NBT at the player. The pet found must carry the tag and,
	 * without a record, must also pass the ownership check. It is then moved to the player and its
	 * record is refreshed as tagged.
	 */
	private static void handleRecallAction(ServerPlayer player, UUID petUuid) {
		if (!hasRequiredActionItem(player, TorraRelItems.PET_BELL)) {
			player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.need_bell"));
			return;
		}
		TorraRelConfig config = TorraRelConfig.get();
		MinecraftServer server = player.level().getServer();
		if (server == null) return;
		PetRegistry registry = PetRegistry.get(server);
		PetRegistry.PetRecord record = registry.getRecord(petUuid);
		// A record owned by someone else is refused before any chunk loading starts.
		if (record != null && !player.getUUID().equals(record.ownerUuid)) {
			player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.denied"));
			return;
		}
		Entity entity = findPetEntity(player, petUuid);
		LivingEntity living;
		if (entity instanceof LivingEntity loadedLiving) {
			living = loadedLiving;
		} else {
			living = tryFindNearbyChunkLoadedPetForRecall(player, petUuid, config);
			if (living == null) {
				living = tryFindUnloadedPetForRecall(player, record, config);
			}
			if (living == null) {
				living = tryRecallPetFromNbt(player, petUuid, record);
			}
			if (living == null) {
				player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.unloaded"));
				return;
			}
		}
		String tagName = config.tagName;
		if (!isTagged(living, tagName)) {
			player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.not_tagged"));
			return;
		}
		boolean sameOwner = PetOwnershipHelper.isOwnedTameable(living, player, config.enableReflectionTameableChecks);
		// When a record exists, ownership was already settled above. When none exists, the live
		// ownership test is the only check.
		if (record == null && !sameOwner) {
			player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.denied"));
			return;
		}
		TorraRelItem.recallSinglePet(player.level(), living, new Vec3(player.getX(), player.getY(), player.getZ()), config, 1.0);
		registry.upsertFromEntity(player, living, true);
		invalidatePetListCache();
		sendVerbosePetListMessage(player, Component.translatable("screen.bell-of-companions.pet_list.action.recalled", living.getDisplayName()));
	}

	/**
	 * Only tagged, living records with a known last dimension qualify. With a non-negative
	 * distance limit, the player must be in that dimension and within max(1, limit) blocks of the
	 * last position. A negative limit lifts both checks.
	 */
	private static LivingEntity tryFindUnloadedPetForRecall(ServerPlayer player, PetRegistry.PetRecord record, TorraRelConfig config) {
		if (record == null || record.dead || !record.tagged) {
			return null;
		}
		if (record.lastDimension == null || record.lastDimension.isBlank()) {
			return null;
		}
		if (config.maxRecallDistanceBlocks >= 0) {
			String playerDimension = player.level().dimension().identifier().toString();
			if (!playerDimension.equals(record.lastDimension)) {
				return null;
			}
			double maxDistance = Math.max(1, config.maxRecallDistanceBlocks);
			double dx = player.getX() - record.lastX;
			double dy = player.getY() - record.lastY;
			double dz = player.getZ() - record.lastZ;
			// Comparing squared values avoids a square root. Example: limit 64 with offsets 50, 0
			// and 30 gives 2500 + 900 = 3400, which is under 4096, so the search goes on.
			if (dx * dx + dy * dy + dz * dz > maxDistance * maxDistance) {
				return null;
			}
		}
		MinecraftServer server = player.level().getServer();
		if (server == null) {
			return null;
		}
		Identifier dimId = Identifier.tryParse(record.lastDimension);
		if (dimId == null) {
			return null;
		}
		ResourceKey<Level> targetKey = ResourceKey.create(Registries.DIMENSION, dimId);
		ServerLevel targetWorld = server.getLevel(targetKey);
		if (targetWorld == null) {
			return null;
		}
		Entity direct = targetWorld.getEntity(record.petUuid);
		if (direct instanceof LivingEntity living) {
			return living;
		}
		// Shifting right by 4 turns a block coordinate into a chunk coordinate and rounds down for
		// negatives. For example, x = -1.5 floors to -2, which shifts to chunk -1.
		int centerChunkX = ((int) Math.floor(record.lastX)) >> 4;
		int centerChunkZ = ((int) Math.floor(record.lastZ)) >> 4;
		// The chunk radius is ceil(limit / 16) + 1, clamped to 2..8, or 8 when the limit is
		// negative. Limit 64 gives 5, an 11 × 11 grid; limit 0 gives 2; limit 200 gives 14,
		// clamped to 8.
		int chunkRadius = config.maxRecallDistanceBlocks < 0 ? 8 : Math.min(8, Math.max(2, (int) Math.ceil(Math.max(1, config.maxRecallDistanceBlocks) / 16.0) + 1));
		for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
			for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
				// Each chunk is requested in turn and the UUID lookup is retried after each one.
				// The loop stops as soon as the pet appears instead of walking the whole grid.
				targetWorld.getChunk(centerChunkX + dx, centerChunkZ + dz);
				Entity candidate = targetWorld.getEntity(record.petUuid);
				if (candidate instanceof LivingEntity candidateLiving) {
					return candidateLiving;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same grid search as the unloaded case, but always in the player's level and centred
	 * on the player. It ignores the registry, so it also runs when no record exists.
	 */
	private static LivingEntity tryFindNearbyChunkLoadedPetForRecall(ServerPlayer player, UUID petUuid, TorraRelConfig config) {
		ServerLevel world = player.level();
		Entity direct = world.getEntity(petUuid);
		if (direct instanceof LivingEntity living) {
			return living;
		}
		int chunkRadius = config.maxRecallDistanceBlocks < 0 ? 8 : Math.min(8, Math.max(2, (int) Math.ceil(Math.max(1, config.maxRecallDistanceBlocks) / 16.0) + 1));
		int centerChunkX = ((int) Math.floor(player.getX())) >> 4;
		int centerChunkZ = ((int) Math.floor(player.getZ())) >> 4;
		for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
			for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
				world.getChunk(centerChunkX + dx, centerChunkZ + dz);
				Entity candidate = world.getEntity(petUuid);
				if (candidate instanceof LivingEntity candidateLiving) {
					return candidateLiving;
				}
			}
		}
		return null;
	}

	/**
	 * Last resort: rebuilds the pet from saved NBT in the player's level at the player's position,
	 * keeping its UUID. It requires a tagged, living record with non-blank NBT.
	 */
	private static LivingEntity tryRecallPetFromNbt(ServerPlayer player, UUID petUuid, PetRegistry.PetRecord record) {
		if (record == null || record.dead || !record.tagged) {
			return null;
		}
		if (record.savedNbt == null || record.savedNbt.isBlank()) {
			return null;
		}
		ServerLevel playerWorld = player.level();
		Entity revived = PetOwnershipHelper.reviveEntity(record.savedNbt, playerWorld);
		if (!(revived instanceof LivingEntity living)) {
			return null;
		}
		living.setUUID(petUuid);
		living.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
		living.deathTime = 0;
		living.hurtTime = 0;
		living.fallDistance = 0.0;
		living.setDeltaMovement(0.0, 0.0, 0.0);
		// NaN or non-positive saved health would leave a dead entity, so health is raised to half
		// of max health, at least 1. Max 20 gives 10, and max 1 gives 1.
		if (!Float.isFinite(living.getHealth()) || living.getHealth() <= 0.0f) {
			living.setHealth(Math.max(1.0f, living.getMaxHealth() * 0.5f));
		}
		// The tag is applied so the isTagged check in handleRecallAction passes for the recreated
		// pet.
		String tagName = TorraRelConfig.get().tagName;
		if (!living.entityTags().contains(tagName)) {
			living.addTag(tagName);
		}
		TorraRelComponents.setTag(living, tagName);
		playerWorld.addFreshEntity(living);
		return living;
	}

	/**
	 * Requires the tagger. A loaded pet loses both its scoreboard tag and its component tag, and
	 * its record is refreshed as untagged. For an unloaded pet only the registry flag is cleared.
	 */
	private static void handleUntagAction(ServerPlayer player, UUID petUuid) {
		if (!hasRequiredActionItem(player, TorraRelItems.PET_TAGGER)) {
			player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.need_tagger"));
			return;
		}
		MinecraftServer server = player.level().getServer();
		if (server == null) return;
		PetRegistry registry = PetRegistry.get(server);
		PetRegistry.PetRecord record = registry.getRecord(petUuid);
		if (record != null && !player.getUUID().equals(record.ownerUuid)) {
			player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.action.denied"));
			return;
		}
		String tagName = TorraRelConfig.get().tagName;
		Entity entity = findPetEntity(player, petUuid);
		if (entity instanceof LivingEntity living) {
			if (living.entityTags().contains(tagName)) {
				living.removeTag(tagName);
			}
			TorraRelComponents.clearTagIfMatches(living, tagName);
			registry.upsertFromEntity(player, living, false);
			sendVerbosePetListMessage(player, Component.translatable("screen.bell-of-companions.pet_list.action.untagged", living.getDisplayName()));
		} else {
			registry.setTagged(player.getUUID(), petUuid, false);
			sendVerbosePetListMessage(player, Component.translatable("screen.bell-of-companions.pet_list.action.untagged_offline"));
		}
		invalidatePetListCache();
	}

	private static void sendVerbosePetListMessage(ServerPlayer player, Component message) {
		if (TorraRelConfig.get().verboseMessages) {
			player.sendSystemMessage(message);
		}
	}

	/**
	 * Looks in the player's level first, then in every other level, skipping the one already
	 * checked. It returns null if no level holds that UUID.
	 */
	private static Entity findPetEntity(ServerPlayer player, UUID petUuid) {
		Entity entity = player.level().getEntity(petUuid);
		if (entity != null) {
			return entity;
		}
		MinecraftServer server = player.level().getServer();
		if (server == null) {
			return null;
		}
		for (ServerLevel world : server.getAllLevels()) {
			if (world == player.level()) {
				continue;
			}
			entity = world.getEntity(petUuid);
			if (entity != null) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Either marker counts: the entity's scoreboard tag or the mod's component tag.
	 */
	private static boolean isTagged(LivingEntity entity, String tagName) {
		return entity.entityTags().contains(tagName) || TorraRelComponents.isTagged(entity, tagName);
	}

	/**
	 * The hands are checked first. Otherwise any inventory stack of the item is accepted, so the
	 * item does not need to be held.
	 */
	private static boolean hasRequiredActionItem(ServerPlayer player, Item item) {
		if (player.getMainHandItem().is(item) || player.getOffhandItem().is(item)) {
			return true;
		}
		return player.getInventory().contains(new ItemStack(item));
	}

	/**
	 * Bumps the version and drops every player's cached list, so the next request from any player
	 * rebuilds.
	 */
	public static void invalidatePetListCache() {
		petTagVersion++;
		petListCacheByPlayer.clear();
	}

	public static long currentPetTagVersion() {
		return petTagVersion;
	}

	/**
	 * Reuses the player's last list only if all of these hold: it was built under the current
	 * version, its 900 ms expiry has not passed, it used the same nearby-only and distance
	 * settings, and the player is still in the same dimension. Position matters only when
	 * movementSensitive is true.
	 */
	private static List<PetListResponsePayload.PetListEntry> buildPetListEntriesCached(ServerPlayer player, TorraRelConfig config) {
		long nowMs = System.currentTimeMillis();
		UUID playerUuid = player.getUUID();
		Vec3 pos = new Vec3(player.getX(), player.getY(), player.getZ());
		String dimension = player.level().dimension().identifier().toString();
		PetListCacheEntry cached = petListCacheByPlayer.get(playerUuid);
		// Only a bounded nearby scan depends on where the player stands. Full-border scans cover
		// the same area from anywhere, so movement alone does not reject them, and distances in a
		// reused list can be up to 900 ms old.
		boolean movementSensitive = config.petListNearbyOnly && config.maxRecallDistanceBlocks >= 0;
		if (cached != null
			&& cached.version == petTagVersion
			&& cached.expiresAtMs >= nowMs
			&& cached.petListNearbyOnly == config.petListNearbyOnly
			&& cached.maxRecallDistanceBlocks == config.maxRecallDistanceBlocks
			&& cached.dimension.equals(dimension)
			&& (!movementSensitive || cached.anchorPos.distanceToSqr(pos) <= PET_LIST_CACHE_MOVE_EPSILON_SQ)) {
			return cached.entries;
		}
		List<PetListResponsePayload.PetListEntry> rebuilt = buildPetListEntries(player, config);
		// The entry records the conditions checked above so the next call can compare against
		// them.
		petListCacheByPlayer.put(playerUuid, new PetListCacheEntry(
			petTagVersion,
			nowMs + PET_LIST_CACHE_TTL_MS,
			config.petListNearbyOnly,
			config.maxRecallDistanceBlocks,
			dimension,
			pos,
			rebuilt
		));
		return rebuilt;
	}

	/**
	 * Builds the list in three passes. First, live entities in the player's level. Second, live
	 * tagged and owned entities in other levels, when the list is not nearby-only. Third, registry
	 * records not yet listed. The result is sorted and capped at 512 entries.
	 */
	private static List<PetListResponsePayload.PetListEntry> buildPetListEntries(ServerPlayer player, TorraRelConfig config) {
		String tagName = config.tagName;
		boolean reflectionChecks = config.enableReflectionTameableChecks;
		Vec3 pos = new Vec3(player.getX(), player.getY(), player.getZ());
		ServerLevel world = player.level();
		AABB area;
		// Uses a box spanning the whole world border over the level's full height when the list is
		// not nearby-only or the distance is unlimited. Otherwise it uses a cube of half-width
		// max(1, limit) around the player; limit 64 gives a 128-block cube.
		if (!config.petListNearbyOnly || config.maxRecallDistanceBlocks < 0) {
			net.minecraft.world.level.border.WorldBorder border = world.getWorldBorder();
			int worldTop = world.getMinY() + world.getHeight();
			area = new AABB(border.getMinX(), world.getMinY(), border.getMinZ(), border.getMaxX(), worldTop, border.getMaxZ());
		} else {
			int range = Math.max(1, config.maxRecallDistanceBlocks);
			area = new AABB(pos.add(-range, -range, -range), pos.add(range, range, range));
		}
		List<LivingEntity> entities = world.getEntitiesOfClass(LivingEntity.class, area, candidate -> !(candidate instanceof Player));
		// Initial capacity is the entity count plus 256, capped at 1024.
		ArrayList<PetListResponsePayload.PetListEntry> entries = new ArrayList<>(Math.min(entities.size() + 256, 1024));
		java.util.HashSet<UUID> seenTagged = new java.util.HashSet<>();
		long nowMs = System.currentTimeMillis();
		MinecraftServer server = player.level().getServer();
		if (server == null) {
			return entries;
		}
		PetRegistry registry = PetRegistry.get(server);
		// The backfill runs before the scan so any records it repairs are present when the
		// registry pass below reads them. Its cooldown limits it to once per 15 s per player.
		runCompatibilityBackfillIfDue(player, registry, tagName, reflectionChecks);
		for (LivingEntity entity : entities) {
			if (!entity.isAlive()) {
				// A tagged entity found dead in the scan updates its record but is not listed.
				if (isTagged(entity, tagName)) {
					registry.markDeath(entity);
				}
				continue;
			}
			boolean tagged = isTagged(entity, tagName);
			// In the player's level a tag alone is enough to list the pet, because tagged implies
			// owned here. In other levels both tag and ownership are required.
			boolean owned = tagged || PetOwnershipHelper.isOwnedTameable(entity, player, reflectionChecks);
			if (tagged || owned) {
				addLivePetListEntry(entries, seenTagged, player, entity, tagged, owned, nowMs, registry);
			}
		}
		if (!config.petListNearbyOnly) {
			for (ServerLevel otherWorld : server.getAllLevels()) {
				if (otherWorld == world) continue;
				net.minecraft.world.level.border.WorldBorder border = otherWorld.getWorldBorder();
				int worldTop = otherWorld.getMinY() + otherWorld.getHeight();
				AABB otherArea = new AABB(border.getMinX(), otherWorld.getMinY(), border.getMinZ(), border.getMaxX(), worldTop, border.getMaxZ());
				List<LivingEntity> otherEntities = otherWorld.getEntitiesOfClass(LivingEntity.class, otherArea, candidate -> !(candidate instanceof Player));
				for (LivingEntity entity : otherEntities) {
					if (!entity.isAlive()) {
						if (isTagged(entity, tagName)) {
							registry.markDeath(entity);
						}
						continue;
					}
					if (isTagged(entity, tagName) && PetOwnershipHelper.isOwnedTameable(entity, player, reflectionChecks)) {
						addLivePetListEntry(entries, seenTagged, player, entity, true, true, nowMs, registry);
					}
				}
			}
		}
		// Registry pass. Records that are neither tagged nor dead are skipped, as are pets already
		// listed from the scan. A record whose entity is loaded, healthy and owned is refreshed
		// and listed as live; otherwise a row is built from the stored record.
		for (PetRegistry.PetRecord record : registry.getOwnerRecords(player.getUUID())) {
			if (!record.tagged && !record.dead) {
				continue;
			}
			if (seenTagged.contains(record.petUuid)) {
				continue;
			}
			Entity loaded = findPetEntity(player, record.petUuid);
			if (loaded instanceof LivingEntity livingDead && !livingDead.isAlive()) {
				registry.markDeath(livingDead);
			}
			if (!(loaded instanceof LivingEntity living) || !hasLiveHealth(living) || !PetOwnershipHelper.isOwnedTameable(living, player, reflectionChecks)) {
				double distance = resolveStoredDistance(player, record);
				// Status is dead, or missing when no last dimension is stored, or unloaded
				// otherwise. Health of -1 and entity id -1 mark the row as not live.
				String status = record.dead ? "dead" : ((record.lastDimension == null || record.lastDimension.isBlank()) ? "missing" : "unloaded");
				entries.add(new PetListResponsePayload.PetListEntry(
					record.name == null || record.name.isBlank() ? "Unknown Pet" : record.name,
					record.typeId == null || record.typeId.isBlank() ? "minecraft:pig" : record.typeId,
					distance,
					true,
					-1,
					record.petUuid.toString(),
					status,
					-1.0,
					-1.0,
					true,
					record.lastSeenEpochMs,
					record.lastDimension == null ? "" : record.lastDimension,
					record.lastDeathEpochMs,
					record.lastDeathDimension,
					record.lastDeathX,
					record.lastDeathY,
					record.lastDeathZ,
					record.savedNbt,
					record.pinned
				));
			} else {
				boolean taggedNow = isTagged(living, tagName);
				registry.upsertFromEntity(player, living, taggedNow);
				// The record is read again after the upsert so the row carries the freshest saved
				// NBT. If that lookup returns null, the old record's NBT is used.
				PetRegistry.PetRecord refreshed = registry.getRecord(record.petUuid);
				String refreshedSavedNbt = refreshed != null ? refreshed.savedNbt : record.savedNbt;
				entries.add(new PetListResponsePayload.PetListEntry(
					living.getDisplayName().getString(),
					record.typeId,
					player.distanceTo(living),
					taggedNow,
					living.getId(),
					record.petUuid.toString(),
					"loaded",
					living.getHealth(),
					living.getMaxHealth(),
					true,
					nowMs,
					living.level().dimension().identifier().toString(),
					record.lastDeathEpochMs,
					record.lastDeathDimension,
					record.lastDeathX,
					record.lastDeathY,
					record.lastDeathZ,
					refreshedSavedNbt,
					record.pinned
				));
			}
		}
		// Tagged entries come first. Within that order come loaded, unloaded, dead, then any other
		// status; then nearest first, with infinite distances last; then name, ignoring case.
		entries.sort(
			Comparator
				.comparing((PetListResponsePayload.PetListEntry entry) -> !entry.tagged())
				.thenComparingInt(entry -> statusPriority(entry.status()))
				.thenComparingDouble(PetListResponsePayload.PetListEntry::distance)
				.thenComparing(PetListResponsePayload.PetListEntry::name, String.CASE_INSENSITIVE_ORDER)
		);
		if (entries.size() > 512) {
			// subList returns a view, so it is copied into its own list before being returned.
			return new ArrayList<>(entries.subList(0, 512));
		}
		return entries;
	}

	/**
	 * Returns the straight-line distance to the last stored position. It returns positive infinity
	 * when the dimension is unknown or differs from the player's, which sorts such rows last
	 * within their group.
	 */
	private static double resolveStoredDistance(ServerPlayer player, PetRegistry.PetRecord record) {
		if (record.lastDimension == null || record.lastDimension.isBlank()) {
			return Double.POSITIVE_INFINITY;
		}
		String current = player.level().dimension().identifier().toString();
		if (!record.lastDimension.equals(current)) {
			return Double.POSITIVE_INFINITY;
		}
		Vec3 playerPos = new Vec3(player.getX(), player.getY(), player.getZ());
		Vec3 stored = new Vec3(record.lastX, record.lastY, record.lastZ);
		return playerPos.distanceTo(stored);
	}

	private static int statusPriority(String status) {
		if ("loaded".equals(status)) {
			return 0;
		}
		if ("unloaded".equals(status)) {
			return 1;
		}
		if ("dead".equals(status)) {
			return 2;
		}
		// Any status not named above, such as missing, ranks after dead.
		return 3;
	}

	/**
	 * Requires an entity that is alive, with finite health and max health, max health above zero
	 * and health not negative. Live rows that fail this are labelled unloaded with health -1.
	 */
	private static boolean hasLiveHealth(LivingEntity entity) {
		if (!entity.isAlive()) {
			return false;
		}
		double health = entity.getHealth();
		double maxHealth = entity.getMaxHealth();
		return Double.isFinite(health) && Double.isFinite(maxHealth) && maxHealth > 0.0 && health >= 0.0;
	}

	/**
	 * Adds one live row. Tagged pets are deduplicated through seenTagged and always written to the
	 * registry. Untagged owned pets are written only when a record already exists, so here
	 * ownership alone never creates a record. Saved NBT comes from the record when present;
	 * otherwise it is captured from the entity.
	 */
	private static void addLivePetListEntry(
		List<PetListResponsePayload.PetListEntry> entries,
		java.util.HashSet<UUID> seenTagged,
		ServerPlayer player,
		LivingEntity entity,
		boolean tagged,
		boolean owned,
		long nowMs,
		PetRegistry registry
	) {
		UUID petUuid = entity.getUUID();
		if (tagged) {
			if (!seenTagged.add(petUuid)) {
				return;
			}
			registry.upsertFromEntity(player, entity, true);
		} else if (owned && registry.getRecord(petUuid) != null) {
			registry.upsertFromEntity(player, entity, false);
		}
		Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		String typeName = typeId == null ? "minecraft:pig" : typeId.toString();
		boolean liveHealth = hasLiveHealth(entity);
		PetRegistry.PetRecord rowForAppearance = registry.getRecord(petUuid);
		String finalSavedNbt;
		if (rowForAppearance != null && rowForAppearance.savedNbt != null && !rowForAppearance.savedNbt.isBlank()) {
			finalSavedNbt = rowForAppearance.savedNbt;
		} else {
			finalSavedNbt = PetOwnershipHelper.captureEntityNbt(entity);
		}
		// Pets in another level get infinite distance, which sorts them after every same-level pet
		// of equal status.
		double distance = entity.level() == player.level() ? player.distanceTo(entity) : Double.POSITIVE_INFINITY;
		// The death fields are left zero or empty because this row describes a living entity.
		entries.add(new PetListResponsePayload.PetListEntry(
			entity.getDisplayName().getString(),
			typeName,
			distance,
			tagged,
			entity.getId(),
			petUuid.toString(),
			liveHealth ? "loaded" : "unloaded",
			liveHealth ? entity.getHealth() : -1.0,
			liveHealth ? entity.getMaxHealth() : -1.0,
			owned,
			nowMs,
			entity.level().dimension().identifier().toString(),
			0L,
			"",
			0.0,
			0.0,
			0.0,
			finalSavedNbt,
			rowForAppearance != null && rowForAppearance.pinned
		));
	}

	/**
	 * The next allowed time is set before the backfill runs, so the 15 s cooldown applies even if
	 * the backfill throws. The cache is invalidated only when at least one record was repaired.
	 */
	private static void runCompatibilityBackfillIfDue(ServerPlayer player, PetRegistry registry, String tagName, boolean reflectionChecks) {
		long now = System.currentTimeMillis();
		UUID playerUuid = player.getUUID();
		Long nextAllowed = registryBackfillByPlayer.get(playerUuid);
		if (nextAllowed != null && nextAllowed > now) {
			return;
		}
		registryBackfillByPlayer.put(playerUuid, now + REGISTRY_BACKFILL_COOLDOWN_MS);
		int repaired = registry.backfillOwnerTaggedPets(player, tagName, reflectionChecks);
		if (repaired > 0) {
			invalidatePetListCache();
		}
	}

	/**
	 * Cache value holding the conditions a list was built under, plus the list itself.
	 */
	private record PetListCacheEntry(
		long version,
		long expiresAtMs,
		boolean petListNearbyOnly,
		int maxRecallDistanceBlocks,
		String dimension,
		Vec3 anchorPos,
		List<PetListResponsePayload.PetListEntry> entries
	) {
	}
}
