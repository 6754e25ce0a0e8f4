/*
 * Client screen that lists the player's pets as the server reports them. Pets are split into
 * tagged and untagged sections, filtered by a search box, and sorted by a cycling sort mode with
 * pinned pets first. Data arrives through updateEntries, which refills allEntries and rebuilds the
 * two visible lists. tick keeps requesting the list, either periodically or as a retry while a
 * reply is pending. Rendering, the two row hit tests and the action button layout each recompute
 * the same row geometry from scrollOffset, so all of them must change together. Clicks send
 * PetActionPayload actions and then ask for a fresh list, and the destructive ones can pass
 * through a ConfirmScreen first.
 */
package net.torrarel.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.torrarel.config.TorraRelConfig;
import net.torrarel.net.PetActionPayload;
import net.torrarel.net.PetListRequestPayload;
import net.torrarel.net.PetListResponsePayload;
import net.torrarel.util.PetOwnershipHelper;

public class PetListScreen extends Screen {
  /**
   * Vertical pitch of every pet row. The row background is drawn 2 pixels shorter to leave a gap,
   * and one scroll notch moves the list by this amount.
   */
  private static final int ROW_HEIGHT = 28;
  private static final int SECTION_HEADER_HEIGHT = 18;
  private static final int HEADER_HEIGHT = 58;
  private static final int ICON_SIZE = 20;
  private static final int PADDING = 10;
  private static final int TEXT_LEFT_PADDING = 10;
  /**
   * Once a reply has arrived, tick sends a routine request whenever refreshTick is a multiple of
   * this value.
   */
  private static final int REFRESH_INTERVAL_TICKS = 30;
  /**
   * While a reply is pending, a new request goes out only after this many ticks have passed since
   * the last one.
   */
  private static final int REFRESH_RETRY_TIMEOUT_TICKS = 80;
  private static final int SORT_BUTTON_WIDTH = 110;
  /**
   * Height of the per-row action buttons, which sit 2 pixels above the bottom of their row.
   */
  private static final int ACTION_BUTTON_HEIGHT = 10;
  private static final int ACTION_BUTTON_PADDING = 3;

  /**
   * Sort orders cycled by the sort button. Each comparator applies only after the pinned-first
   * ordering in rebuildVisible. TYPE breaks ties by name, both case-insensitively.
   */
  private enum SortMode {
    NEAREST("nearest", Comparator.comparingDouble(PetListResponsePayload.PetListEntry::distance)),
    FURTHEST("furthest", Comparator.comparingDouble(PetListResponsePayload.PetListEntry::distance).reversed()),
    NAME("name", Comparator.comparing(PetListResponsePayload.PetListEntry::name, String.CASE_INSENSITIVE_ORDER)),
    TYPE("type", Comparator.comparing(PetListResponsePayload.PetListEntry::typeId, String.CASE_INSENSITIVE_ORDER)
        .thenComparing(PetListResponsePayload.PetListEntry::name, String.CASE_INSENSITIVE_ORDER));

    private final String label;
    private final Comparator<PetListResponsePayload.PetListEntry> comparator;

    SortMode(String label, Comparator<PetListResponsePayload.PetListEntry> comparator) {
      this.label = label;
      this.comparator = comparator;
    }
    /**
     * Wraps around, so TYPE, the last constant, is followed by NEAREST.
     */
    private SortMode next() { return values()[(this.ordinal() + 1) % values().length]; }
  }

  /**
   * Unfiltered copy of the last server reply. tagged and untagged are filtered, sorted views
   * rebuilt from it.
   */
  private final List<PetListResponsePayload.PetListEntry> allEntries = new ArrayList<>();
  private final List<PetListResponsePayload.PetListEntry> tagged = new ArrayList<>();
  private final List<PetListResponsePayload.PetListEntry> untagged = new ArrayList<>();
  /**
   * Preview entities keyed by buildPreviewCacheKey. Cleared when the screen is removed.
   */
  private final Map<String, LivingEntity> previewCache = new HashMap<>();
  /**
   * Entity ids in this map are discarded from the client level when the screen is removed.
   */
  private final Map<Integer, LivingEntity> previewWorldEntities = new HashMap<>();
  /**
   * Pet uuid strings toggled by shift-click. The recall-selected button sends them comma-joined.
   */
  private final Set<String> selected = new HashSet<>();

  private EditBox searchField;
  private Button sortButton;
  /**
   * Pixels scrolled down. mouseScrolled can push it out of range, and the next render clamps it
   * back.
   */
  private double scrollOffset;
  private int refreshTick;
  /**
   * Starting at minus the retry timeout makes the retry check pass at once if no request has set
   * this yet.
   */
  private int lastRequestTick = -REFRESH_RETRY_TIMEOUT_TICKS;
  /**
   * True from creation until the first reply and again after every request. While set, it blocks
   * the routine refresh and shows the loading text.
   */
  private boolean waitingForServer = true;
  private SortMode sortMode = SortMode.NEAREST;
  /**
   * Recall cap taken from the reply, -1 until one arrives. formatDistance uses it only when it is
   * positive.
   */
  private int effectiveMaxRecallDistanceBlocks = -1;
  /**
   * A hit row together with its on-screen top y, which actionLayout needs to place the buttons.
   */
  private record VisibleRow(PetListResponsePayload.PetListEntry entry, int rowY) {}
  private record RowActionHit(PetListResponsePayload.PetListEntry entry, String action) {}
  /**
   * Pixel bounds of the row buttons. top and bottom are shared by all of them.
   */
  private record ActionLayout(int recallLeft, int recallRight, int pinLeft, int pinRight, int reviveLeft, int reviveRight,
                              int untagLeft, int untagRight, int top, int bottom) {}

  public PetListScreen() {
    super(Component.translatable("screen.bell-of-companions.pet_list.title"));
  }

  /**
   * Reads live key state from the game window and returns false when there is no client or window.
   */
  private boolean isShiftDown() {
    Minecraft client = Minecraft.getInstance();
    if (client == null || client.getWindow() == null) return false;
    Window window = client.getWindow();
    // GLFW key codes for left / right shift
    return InputConstants.isKeyDown(window, 340) || InputConstants.isKeyDown(window, 344);
  }

  /**
   * Same live-state check as isShiftDown, for the control keys.
   */
  private boolean isControlDown() {
    Minecraft client = Minecraft.getInstance();
    if (client == null || client.getWindow() == null) return false;
    Window window = client.getWindow();
    // GLFW key codes for left / right control
    return InputConstants.isKeyDown(window, 341) || InputConstants.isKeyDown(window, 345);
  }

  @Override
  protected void init() {
    // Lays out the header controls at y 30. The search box takes the row width minus the sort
    // button and a 6 pixel gap, never less than 120. For a width of 400, rowWidth is 380, the
    // search box is 264 wide, and the buttons start at x 280.
    int rowX = PADDING;
    int rowY = 30;
    int rowWidth = Math.max(120, width - PADDING * 2);
    int searchWidth = Mth.clamp(rowWidth - SORT_BUTTON_WIDTH - 6, 120, rowWidth);
    searchField = new EditBox(font, rowX, rowY, searchWidth, 18,
            Component.translatable("screen.bell-of-companions.pet_list.search"));
    searchField.setHint(Component.translatable("screen.bell-of-companions.pet_list.search_placeholder"));
    // Every keystroke re-filters and re-sorts the visible lists.
    searchField.setResponder(value -> rebuildVisible());
    addRenderableWidget(searchField);
    setInitialFocus(searchField);

    // Starts with an empty label, which updateControlLabels fills in below.
    sortButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
      sortMode = sortMode.next();
      updateControlLabels();
      rebuildVisible();
    }).bounds(rowX + searchWidth + 6, rowY, SORT_BUTTON_WIDTH, 18).build());

    addRenderableWidget(Button.builder(Component.translatable("screen.bell-of-companions.pet_list.recall_selected"), b -> {
      // Nothing is sent when no pet is selected. Otherwise the uuids are joined with commas in set
      // order and the selection is cleared after sending.
      if (selected.isEmpty()) return;
      String payload = String.join(",", selected);
      ClientPlayNetworking.send(new PetActionPayload("recall_batch", payload));
      selected.clear();
      requestRefresh();
    }).bounds(rowX + searchWidth + 6, rowY + 20, SORT_BUTTON_WIDTH, 18).build());

    updateControlLabels();
    // Opening the screen immediately asks the server for the list.
    requestRefresh();
  }

  @Override
  public void tick() {
    // Example: with a reply in hand, requests go out at ticks 60, 90 and so on. If the last
    // request was at tick 30 and no reply came, the retry is at tick 110.
    refreshTick++;
    if (waitingForServer) {
      if (refreshTick - lastRequestTick >= REFRESH_RETRY_TIMEOUT_TICKS) {
        requestRefresh();
      }
      return;
    }
    if (refreshTick % REFRESH_INTERVAL_TICKS == 0) {
      requestRefresh();
    }
  }

  /**
   * Copies the elements so later changes to the passed list do not affect the screen. The waiting
   * flag is cleared only after the visible lists are rebuilt.
   */
  public void updateEntries(List<PetListResponsePayload.PetListEntry> entries, int maxRecallDistanceBlocks) {
    allEntries.clear();
    allEntries.addAll(entries);
    effectiveMaxRecallDistanceBlocks = maxRecallDistanceBlocks;
    rebuildVisible();
    waitingForServer = false;
  }

  private void rebuildVisible() {
    tagged.clear();
    untagged.clear();
    // Tolerates a missing search field, since entries may be rebuilt before init has created it.
    // The query is trimmed and lower-cased.
    String query = searchField == null ? "" : searchField.getValue().trim().toLowerCase(Locale.ROOT);
    for (PetListResponsePayload.PetListEntry entry : allEntries) {
      // A blank query keeps every entry. Otherwise an entry stays if its name or typeId contains
      // the query, ignoring case.
      if (!query.isBlank()) {
        String name = entry.name().toLowerCase(Locale.ROOT);
        String type = entry.typeId().toLowerCase(Locale.ROOT);
        if (!name.contains(query) && !type.contains(query)) continue;
      }
      if (entry.tagged()) {
        tagged.add(entry);
      } else {
        untagged.add(entry);
      }
    }
    var comparator = sortMode.comparator;
    // Booleans order false before true, so comparing on !pinned puts pinned entries first, and the
    // sort mode orders the rest within each group.
    var pinnedFirst = Comparator.<PetListResponsePayload.PetListEntry, Boolean>comparing(entry -> !entry.pinned()).thenComparing(comparator);
    tagged.sort(pinnedFirst);
    untagged.sort(pinnedFirst);
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    extractBlurredBackground(context);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    // The list area runs from y 58 down to 10 pixels above the bottom edge. getEntryAt and
    // getVisibleRowAt repeat this geometry.
    int listLeft = PADDING;
    int listRight = width - PADDING;
    int listTop = HEADER_HEIGHT;
    int listBottom = height - PADDING;
    int listHeight = Math.max(0, listBottom - listTop);

    updateControlHoverLabels(mouseX, mouseY);
    super.extractRenderState(context, mouseX, mouseY, delta);
    context.text(font, Component.translatable("screen.bell-of-companions.pet_list.title"), listLeft, 8, 0xFFFFFFFF);

    String header = Component.translatable("screen.bell-of-companions.pet_list.visible_header", tagged.size() + untagged.size(), allEntries.size()).getString();
    context.text(font, header, listLeft, 18, 0xFFBBBBBB);
    String controlsHint = Component.translatable("screen.bell-of-companions.pet_list.controls_hint").getString();
    // The controls hint is right-aligned, but never starts further left than 120 pixels past the
    // list edge.
    int hintX = Math.max(listLeft + 120, listRight - font.width(controlsHint));
    context.text(font, controlsHint, hintX, 8, 0xFFAAAAAA);
    if (waitingForServer) {
      context.text(font, Component.translatable("screen.bell-of-companions.pet_list.loading"), listLeft + 170, 18, 0xFFAAAAAA);
    }

    // Both section headers count even when a section is empty. Example: 3 tagged and 5 untagged
    // give 18+84+18+140 = 260. With a screen height of 240 the list is 172 high, so the maximum
    // scroll is 88.
    int contentHeight = SECTION_HEADER_HEIGHT + tagged.size() * ROW_HEIGHT + SECTION_HEADER_HEIGHT + untagged.size() * ROW_HEIGHT;
    double maxScroll = Math.max(0, contentHeight - listHeight);
    // Clamping here corrects any overscroll left by mouseScrolled.
    scrollOffset = Mth.clamp(scrollOffset, 0.0, maxScroll);

    int y = listTop - (int) scrollOffset;
    y = renderSection(context, y, listLeft, listRight, listTop, listBottom,
            Component.translatable("screen.bell-of-companions.pet_list.section.tagged", tagged.size()).getString(),
            tagged,
            mouseX, mouseY);
    // If the first section stopped early, the y it returned is already below listBottom, so this
    // section draws nothing.
    renderSection(context, y, listLeft, listRight, listTop, listBottom,
            Component.translatable("screen.bell-of-companions.pet_list.section.untagged", untagged.size()).getString(),
            untagged,
            mouseX, mouseY);
  }

  private int renderSection(
          GuiGraphicsExtractor context,
          int startY,
          int listLeft,
          int listRight,
          int listTop,
          int listBottom,
          String title,
          List<PetListResponsePayload.PetListEntry> entries,
          int mouseX,
          int mouseY
  ) {
    // Returns the y just after the last row it reached, so the caller can chain sections.
    int y = startY;
    // The header is drawn only when it overlaps the list area, although its height is always
    // counted.
    if (y + SECTION_HEADER_HEIGHT >= listTop && y <= listBottom) {
      context.text(font, title, listLeft, y + 2, 0xFFFFD28A);
    }
    y += SECTION_HEADER_HEIGHT;

    for (PetListResponsePayload.PetListEntry entry : entries) {
      // Stops at the first row that starts below the list. Rows wholly above the top are skipped
      // but still advance y.
      if (y > listBottom) break;
      if (y + ROW_HEIGHT < listTop) {
        y += ROW_HEIGHT;
        continue;
      }

      boolean hovered = mouseX >= listLeft && mouseX <= listRight && mouseY >= y && mouseY <= y + ROW_HEIGHT;
      // Only entries with a non-blank uuid can show as selected, and the selected colour wins over
      // the hover colour.
      boolean isSelected = entry.petUuid() != null && !entry.petUuid().isBlank() && selected.contains(entry.petUuid());
      int bg = isSelected ? 0x33557A3A : hovered ? 0x22FFFFFF : 0x11000000;
      context.fill(listLeft, y, listRight, y + ROW_HEIGHT - 2, bg);

      LivingEntity renderEntity = getRenderEntity(entry);
      int iconLeft = listLeft + 3;
      int iconTop = y + 4;
      int iconRight = iconLeft + ICON_SIZE;
      int iconBottom = iconTop + ICON_SIZE;
      // Draws either the live or the preview entity, or a grey square when neither is available.
      if (renderEntity != null) {
        InventoryScreen.extractEntityInInventoryFollowsMouse(
                context,
                iconLeft,
                iconTop,
                iconRight,
                iconBottom,
                ICON_SIZE,
                0.0f,
                mouseX,
                mouseY,
                renderEntity
        );
      } else {
        context.fill(iconLeft, iconTop, iconRight, iconBottom, 0x332A2A2A);
      }

      String distanceText = formatDistance(entry.distance());
      int textX = iconRight + TEXT_LEFT_PADDING;
      String displayName = entry.pinned() ? "\u2605 " + entry.name() : entry.name();
      context.text(font, displayName, textX, y + 5, 0xFFFFFFFF);
      context.text(font, formatMeta(entry), textX, y + 17, healthColor(entry));

      int distanceWidth = font.width(distanceText);
      context.text(font, distanceText, listRight - distanceWidth - 4, y + 9, 0xFFAAAAAA);
      // The action buttons are drawn after the row text, over its right side, and only for tagged
      // entries.
      drawActionButtons(context, entry, y, listRight, mouseX, mouseY);
      y += ROW_HEIGHT;
    }
    return y;
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
    // A positive vertical amount (wheel up) reduces the offset, one row per notch. The value is
    // not clamped here.
    scrollOffset -= verticalAmount * ROW_HEIGHT;
    return true;
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent click, boolean doubledClick) {
    // Widgets such as the search box and buttons get the click first. After that, only the left
    // and right mouse buttons are handled.
    if (super.mouseClicked(click, doubledClick)) {
      return true;
    }
    double mouseX = click.x();
    double mouseY = click.y();
    int button = click.button();
    if (button != 0 && button != 1) return false;

    if (button == 0) {
      // Action buttons are checked before the shift selection, so a left click on a button acts
      // even while shift is held.
      RowActionHit actionHit = getActionHit(mouseX, mouseY);
      if (actionHit != null) {
        String action = actionHit.action();
        String pid = actionHit.entry().petUuid();
        // These three actions go through a confirmation dialog unless the config turns that off.
        if ("remove".equals(action) || "revive".equals(action) || "teleport_death".equals(action)) {
          if (!TorraRelConfig.get().petListConfirmDestructiveActions) {
            ClientPlayNetworking.send(new PetActionPayload(action, pid));
            requestRefresh();
            return true;
          }
          Component title = Component.translatable("screen.bell-of-companions.pet_list.confirm.title");
          Component message = switch (action) {
            case "remove" -> Component.translatable("screen.bell-of-companions.pet_list.confirm.remove");
            case "revive" -> Component.translatable("screen.bell-of-companions.pet_list.confirm.revive");
            default -> Component.translatable("screen.bell-of-companions.pet_list.confirm.teleport");
          };
          // action and pid are captured for the callback. The dialog returns to this screen
          // whether or not the player confirms. Switching screens runs removed() and then init
          // again, which clears the preview caches and sends a new list request.
          minecraft.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
              ClientPlayNetworking.send(new PetActionPayload(action, pid));
              requestRefresh();
            }
            minecraft.setScreen(this);
          }, title, message));
        } else {
          ClientPlayNetworking.send(new PetActionPayload(actionHit.action(), actionHit.entry().petUuid()));
          requestRefresh();
        }
        return true;
      }
    }

    PetListResponsePayload.PetListEntry clicked = getEntryAt(mouseX, mouseY);
    // Shift with either mouse button toggles the selection of any row that has a uuid, tagged or
    // not. The click is consumed, so no recall or untag follows.
    if (isShiftDown() && clicked != null && clicked.petUuid() != null && !clicked.petUuid().isBlank()) {
      String pid = clicked.petUuid();
      if (selected.contains(pid)) {
        selected.remove(pid);
      } else {
        selected.add(pid);
      }
      return true;
    }
    // A right click on a dead pet, tagged or not. With control held it teleports to the death
    // spot; otherwise it copies the death coordinates.
    if (button == 1 && clicked != null && "dead".equals(clicked.status())) {
      if (isControlDown()) {
        if (!TorraRelConfig.get().petListConfirmDestructiveActions) {
          ClientPlayNetworking.send(new PetActionPayload("teleport_death", clicked.petUuid()));
          requestRefresh();
          return true;
        }
        minecraft.setScreen(new ConfirmScreen(confirmed -> {
          if (confirmed) {
            ClientPlayNetworking.send(new PetActionPayload("teleport_death", clicked.petUuid()));
            requestRefresh();
          }
          minecraft.setScreen(this);
        }, Component.translatable("screen.bell-of-companions.pet_list.confirm.title"),
          Component.translatable("screen.bell-of-companions.pet_list.confirm.teleport")));
      } else {
        // Coordinates are rounded to whole blocks, so 12.6, 64.0 and -3.4 become "13 64 -3".
        String coords = String.format(Locale.ROOT, "%.0f %.0f %.0f", clicked.lastDeathX(), clicked.lastDeathY(), clicked.lastDeathZ());
        try {
          // A failure to reach the system clipboard is ignored, and the chat message is still
          // shown.
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(coords), null);
        } catch (Throwable ignored) {}
        Player player = Minecraft.getInstance().player;
        if (player != null) {
          player.sendSystemMessage(Component.translatable("screen.bell-of-companions.pet_list.copied_death_coords", coords));
        }
      }
      return true;
    }
    // A plain click on the body of a tagged row: left recalls the pet, right untags it. Untagged
    // rows do nothing here.
    if (clicked != null && clicked.tagged() && clicked.petUuid() != null && !clicked.petUuid().isBlank()) {
      if (button == 0) {
        ClientPlayNetworking.send(new PetActionPayload("recall", clicked.petUuid()));
        requestRefresh();
      } else {
        ClientPlayNetworking.send(new PetActionPayload("untag", clicked.petUuid()));
        requestRefresh();
      }
      return true;
    }
    return false;
  }

  /**
   * Marks the screen as waiting and records the tick, which restarts the retry timer in tick.
   */
  private void requestRefresh() {
    ClientPlayNetworking.send(new PetListRequestPayload());
    waitingForServer = true;
    lastRequestTick = refreshTick;
  }

  /**
   * Mirrors the render geometry with a clamped copy of the scroll offset, leaving scrollOffset
   * itself untouched. Bounds are inclusive, so a y exactly on the line between two rows matches
   * the upper row. Example: with no scroll, the first tagged row spans y 76 to 104.
   */
  private PetListResponsePayload.PetListEntry getEntryAt(double mouseX, double mouseY) {
    int listLeft = PADDING;
    int listRight = width - PADDING;
    int listTop = HEADER_HEIGHT;
    int listBottom = height - PADDING;
    if (mouseX < listLeft || mouseX > listRight || mouseY < listTop || mouseY > listBottom) {
      return null;
    }

    // Must match the content height used by extractRenderState, or clicks would land on the wrong
    // row.
    int contentHeight = SECTION_HEADER_HEIGHT + tagged.size() * ROW_HEIGHT + SECTION_HEADER_HEIGHT + untagged.size() * ROW_HEIGHT;
    int listHeight = Math.max(0, listBottom - listTop);
    double maxScroll = Math.max(0, contentHeight - listHeight);
    double clampedScroll = Mth.clamp(scrollOffset, 0.0, maxScroll);
    int y = listTop - (int) clampedScroll;

    y += SECTION_HEADER_HEIGHT;
    for (PetListResponsePayload.PetListEntry entry : tagged) {
      if (mouseY >= y && mouseY <= y + ROW_HEIGHT && y + ROW_HEIGHT >= listTop && y <= listBottom) {
        return entry;
      }
      y += ROW_HEIGHT;
    }
    y += SECTION_HEADER_HEIGHT;
    for (PetListResponsePayload.PetListEntry entry : untagged) {
      if (mouseY >= y && mouseY <= y + ROW_HEIGHT && y + ROW_HEIGHT >= listTop && y <= listBottom) {
        return entry;
      }
      y += ROW_HEIGHT;
    }
    return null;
  }

  /**
   * Only tagged rows have buttons, which matches drawActionButtons. For dead pets the left button
   * becomes revive and the right button becomes remove; the pin button toggles in both cases.
   */
  private RowActionHit getActionHit(double mouseX, double mouseY) {
    VisibleRow hit = getVisibleRowAt(mouseX, mouseY);
    if (hit == null || !hit.entry().tagged()) return null;

    int listRight = width - PADDING;
    ActionLayout layout = actionLayout(hit.entry(), listRight, hit.rowY());
    if (mouseX >= layout.recallLeft() && mouseX <= layout.recallRight() && mouseY >= layout.top() && mouseY <= layout.bottom()) {
      return new RowActionHit(hit.entry(), "dead".equals(hit.entry().status()) ? "revive" : "recall");
    }
    if (mouseX >= layout.pinLeft() && mouseX <= layout.pinRight() && mouseY >= layout.top() && mouseY <= layout.bottom()) {
      return new RowActionHit(hit.entry(), "toggle_pinned");
    }
    if (mouseX >= layout.untagLeft() && mouseX <= layout.untagRight() && mouseY >= layout.top() && mouseY <= layout.bottom()) {
      return new RowActionHit(hit.entry(), "dead".equals(hit.entry().status()) ? "remove" : "untag");
    }
    return null;
  }

  /**
   * Recomputes the same layout as getActionHit, so the hover highlight and the click targets line
   * up.
   */
  private void drawActionButtons(GuiGraphicsExtractor context, PetListResponsePayload.PetListEntry entry, int rowY, int listRight, int mouseX, int mouseY) {
    if (!entry.tagged()) return;
    ActionLayout layout = actionLayout(entry, listRight, rowY);
    boolean isDead = "dead".equals(entry.status());
    boolean hoverRecall = mouseX >= layout.recallLeft() && mouseX <= layout.recallRight() && mouseY >= layout.top() && mouseY <= layout.bottom();
    boolean hoverPin = mouseX >= layout.pinLeft() && mouseX <= layout.pinRight() && mouseY >= layout.top() && mouseY <= layout.bottom();
    boolean hoverUntag = mouseX >= layout.untagLeft() && mouseX <= layout.untagRight() && mouseY >= layout.top() && mouseY <= layout.bottom();

    context.fill(layout.recallLeft(), layout.top(), layout.recallRight(), layout.bottom(), hoverRecall ? 0x553A7A3A : 0x44306030);
    context.fill(layout.pinLeft(), layout.top(), layout.pinRight(), layout.bottom(), hoverPin ? 0x555C4B12 : 0x44402F0E);
    context.fill(layout.untagLeft(), layout.top(), layout.untagRight(), layout.bottom(), hoverUntag ? 0x557A3A3A : 0x44603030);

    String recallLabel = Component.translatable("screen.bell-of-companions.pet_list.action_button.recall").getString();
    String reviveLabel = Component.translatable("screen.bell-of-companions.pet_list.action_button.revive").getString();
    String removeLabel = Component.translatable("screen.bell-of-companions.pet_list.action_button.remove").getString();
    String untagLabel = Component.translatable("screen.bell-of-companions.pet_list.action_button.untag").getString();
    // A filled star marks a pinned pet and a hollow star an unpinned one.
    String pinLabel = entry.pinned() ? "\u2605" : "\u2606";
    context.centeredText(font, isDead ? reviveLabel : recallLabel, (layout.recallLeft() + layout.recallRight()) / 2, layout.top() + 1, 0xFFFFFFFF);
    context.centeredText(font, pinLabel, (layout.pinLeft() + layout.pinRight()) / 2, layout.top() + 1, 0xFFFFFFFF);
    context.centeredText(font, isDead ? removeLabel : untagLabel, (layout.untagLeft() + layout.untagRight()) / 2, layout.top() + 1, 0xFFFFFFFF);
  }

  /**
   * Lays buttons out right to left from 4 pixels inside listRight: untag, a 4 pixel gap, pin, a 4
   * pixel gap, recall. Text buttons get 6 extra pixels and the pin 12. Button widths follow the
   * labels, so dead rows can differ from live ones.
   */
  private ActionLayout actionLayout(PetListResponsePayload.PetListEntry entry, int listRight, int rowY) {
    boolean isDead = "dead".equals(entry.status());
    String leftLabel = isDead
      ? "screen.bell-of-companions.pet_list.action_button.revive"
      : "screen.bell-of-companions.pet_list.action_button.recall";
    String rightLabel = isDead
      ? "screen.bell-of-companions.pet_list.action_button.remove"
      : "screen.bell-of-companions.pet_list.action_button.untag";
    int recallWidth = font.width(Component.translatable(leftLabel).getString()) + 6;
    int pinWidth = font.width("★") + 12;
    int untagWidth = font.width(Component.translatable(rightLabel).getString()) + 6;
    int gap = 4;
    // Example: listRight 390 with an untag label 24 wide gives untag 356 to 386. A star 7 wide
    // then gives pin 333 to 352. A recall label 30 wide gives recall 293 to 329.
    int untagRight = listRight - 4;
    int untagLeft = untagRight - untagWidth;
    int pinRight = untagLeft - gap;
    int pinLeft = pinRight - pinWidth;
    int recallRight = pinLeft - gap;
    int recallLeft = recallRight - recallWidth;
    int reviveLeft = recallLeft;
    int reviveRight = recallLeft;
    // With a 28 pixel row, buttons span rowY+16 to rowY+26.
    int top = rowY + ROW_HEIGHT - ACTION_BUTTON_HEIGHT - 2;
    int bottom = top + ACTION_BUTTON_HEIGHT;
    return new ActionLayout(recallLeft, recallRight, pinLeft, pinRight, reviveLeft, reviveRight, untagLeft, untagRight, top, bottom);
  }

  /**
   * Same row walk as getEntryAt, but it also returns the row's top y for button hit testing.
   */
  private VisibleRow getVisibleRowAt(double mouseX, double mouseY) {
    int listLeft = PADDING;
    int listRight = width - PADDING;
    int listTop = HEADER_HEIGHT;
    int listBottom = height - PADDING;
    if (mouseX < listLeft || mouseX > listRight || mouseY < listTop || mouseY > listBottom) return null;
    int contentHeight = SECTION_HEADER_HEIGHT + tagged.size() * ROW_HEIGHT + SECTION_HEADER_HEIGHT + untagged.size() * ROW_HEIGHT;
    int listHeight = Math.max(0, listBottom - listTop);
    double maxScroll = Math.max(0, contentHeight - listHeight);
    double clampedScroll = Mth.clamp(scrollOffset, 0.0, maxScroll);
    int y = listTop - (int) clampedScroll;
    y += SECTION_HEADER_HEIGHT;
    for (PetListResponsePayload.PetListEntry entry : tagged) {
      if (mouseY >= y && mouseY <= y + ROW_HEIGHT && y + ROW_HEIGHT >= listTop && y <= listBottom) return new VisibleRow(entry, y);
      y += ROW_HEIGHT;
    }
    y += SECTION_HEADER_HEIGHT;
    for (PetListResponsePayload.PetListEntry entry : untagged) {
      if (mouseY >= y && mouseY <= y + ROW_HEIGHT && y + ROW_HEIGHT >= listTop && y <= listBottom) return new VisibleRow(entry, y);
      y += ROW_HEIGHT;
    }
    return null;
  }

  private void updateControlLabels() {
    if (sortButton != null) {
      sortButton.setMessage(Component.translatable("screen.bell-of-companions.pet_list.sort_prefix", sortMode.label));
    }
  }

  /**
   * Runs every frame and rebuilds the sort label, yellow when hovered and white otherwise.
   */
  private void updateControlHoverLabels(int mouseX, int mouseY) {
    if (sortButton != null) {
      boolean hovered = sortButton.isMouseOver(mouseX, mouseY);
      sortButton.setMessage(Component.translatable("screen.bell-of-companions.pet_list.sort_prefix", sortMode.label)
        .withStyle(hovered ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
    }
  }

  private LivingEntity getRenderEntity(PetListResponsePayload.PetListEntry entry) {
    Minecraft client = Minecraft.getInstance();
    // Returns null when no world is loaded.
    if (client.level == null) return null;
    // Prefers the live entity by network id while it is still alive in the client level.
    if (entry.entityId() >= 0 && client.level != null) {
      Entity live = client.level.getEntity(entry.entityId());
      if (live instanceof LivingEntity living && living.isAlive()) {
        return living;
      }
    }

    String cacheKey = buildPreviewCacheKey(entry);
    LivingEntity cached = previewCache.get(cacheKey);
    if (cached != null && !cached.isRemoved()) {
      return cached;
    }
    // Falls back to a preview built from the saved NBT. It is reset to full health with deathTime
    // 0 so it draws as alive. A failed build is not cached, so it is tried again on the next
    // frame.
    LivingEntity preview = PetOwnershipHelper.createPreviewEntity(entry.savedNbt(), client.level);
    if (preview != null) {
      preview.setHealth(preview.getMaxHealth());
      preview.deathTime = 0;
      previewCache.put(cacheKey, preview);
      return preview;
    }
    return null;
  }

  /**
   * Uses the uuid, or the typeId when the uuid is blank, plus a token of the snapshot. A changed
   * snapshot gets a new key instead of reusing a stale preview. Old entries stay until removed().
   */
  private static String buildPreviewCacheKey(PetListResponsePayload.PetListEntry entry) {
    String idPart = entry.petUuid() == null || entry.petUuid().isBlank()
      ? entry.typeId()
      : entry.petUuid();
    return idPart + "_" + snapshotIdentityToken(entry.savedNbt());
  }

  /**
   * Null or blank data maps to "empty". Other data becomes a name-based UUID of its UTF-8 bytes,
   * so identical snapshots share a token.
   */
  private static String snapshotIdentityToken(String snapshotData) {
    if (snapshotData == null || snapshotData.isBlank()) {
      return "empty";
    }
    return UUID.nameUUIDFromBytes(snapshotData.getBytes(StandardCharsets.UTF_8)).toString();
  }

  private String formatDistance(double distance) {
    // A non-finite distance is shown as another dimension.
    if (!Double.isFinite(distance)) return "other dimension";
    TorraRelConfig config = TorraRelConfig.get();
    // Past a positive recall cap, the distance shows as the cap, e.g. "256+ blocks", unless exact
    // distances are enabled. A cap of 0 or less never hides it.
    if (!config.petListShowExactDistance && effectiveMaxRecallDistanceBlocks > 0 && distance > effectiveMaxRecallDistanceBlocks) {
      return effectiveMaxRecallDistanceBlocks + "+ blocks";
    }
    // Example: with a cap of 256, a distance of 300.4 shows as "256+ blocks", while 120.26 shows
    // as "120.3 blocks".
    return String.format(Locale.ROOT, "%.1f blocks", distance);
  }

  private static String formatStatus(String status) {
    // Any status not listed is shown as "Missing".
    return switch (status) {
      case "loaded" -> "Loaded";
      case "unloaded" -> "Unloaded";
      case "dead" -> "Dead";
      default -> "Missing";
    };
  }

  private static String formatMeta(PetListResponsePayload.PetListEntry entry) {
    // A dead pet with a known death time reads like "Dead 5m ago in overworld @ 12 64 -3". A dead
    // pet without one falls through to the status line.
    if ("dead".equals(entry.status()) && entry.lastDeathEpochMs() > 0L) {
      String where = shortDimension(entry.lastDeathDimension());
      return "Dead " + formatAge(entry.lastDeathEpochMs()) + " in " + where + String.format(Locale.ROOT, " @ %.0f %.0f %.0f", entry.lastDeathX(), entry.lastDeathY(), entry.lastDeathZ());
    }
    // Otherwise the line reads like "Loaded | HP 14.0/20.0 | Seen 3h ago in the nether".
    String seen = entry.lastSeenEpochMs() > 0L
      ? "Seen " + formatAge(entry.lastSeenEpochMs()) + " in " + shortDimension(entry.lastSeenDimension())
      : "Seen unknown";
    return formatStatus(entry.status()) + " | HP " + formatHealth(entry) + " | " + seen;
  }

  private static String formatHealth(PetListResponsePayload.PetListEntry entry) {
    // Negative health or a non-positive maximum means the values are unknown.
    if (entry.health() < 0.0 || entry.maxHealth() <= 0.0) {
      return "--/--";
    }
    return String.format(Locale.ROOT, "%.1f/%.1f", entry.health(), entry.maxHealth());
  }

  /**
   * Dead pets are always red, and unknown health is grey. The maximum is checked before dividing.
   * Example: 6/20 = 0.30 is red, 10/20 is yellow, and 14/20 = 0.70 is green, since the bounds are
   * exclusive.
   */
  private static int healthColor(PetListResponsePayload.PetListEntry entry) {
    if ("dead".equals(entry.status())) return 0xFFFF6666;
    if (entry.health() < 0.0 || entry.maxHealth() <= 0.0) return 0xFF999999;
    double pct = entry.health() / entry.maxHealth();
    if (pct < 0.35) return 0xFFFF6666;
    if (pct < 0.70) return 0xFFE7D25E;
    return 0xFF8FD68F;
  }

  private static String formatAge(long epochMs) {
    // Future timestamps clamp to "0s ago". Integer division truncates each unit.
    long deltaSec = Math.max(0L, (System.currentTimeMillis() - epochMs) / 1000L);
    if (deltaSec < 60L) return deltaSec + "s ago";
    long min = deltaSec / 60L;
    if (min < 60L) return min + "m ago";
    long hours = min / 60L;
    // Hours are shown up to 47. From 48 hours on it switches to days, so 50 hours gives "2d ago".
    if (hours < 48L) return hours + "h ago";
    long days = hours / 24L;
    return days + "d ago";
  }

  /**
   * Drops the namespace and any path before the last slash, then turns underscores into spaces.
   * "minecraft:the_nether" becomes "the nether". A string ending in ':' is kept whole.
   */
  private static String shortDimension(String rawDimension) {
    if (rawDimension == null || rawDimension.isBlank()) return "unknown";
    int idx = rawDimension.indexOf(':');
    String value = idx >= 0 && idx + 1 < rawDimension.length() ? rawDimension.substring(idx + 1) : rawDimension;
    int slash = value.lastIndexOf('/');
    if (slash >= 0 && slash + 1 < value.length()) value = value.substring(slash + 1);
    return value.replace('_', ' ');
  }

  @Override
  public void removed() {
    Minecraft client = Minecraft.getInstance();
    // Each removal is guarded on its own, so one failure does not stop the rest.
    try {
      ClientLevel world = client.level;
      if (world != null) {
        for (Integer id : previewWorldEntities.keySet()) {
          try { world.removeEntity(id, Entity.RemovalReason.DISCARDED); } catch (Throwable ignored) {}
        }
      }
    } catch (Throwable ignored) {}
    // Clearing both maps drops this screen's references to the preview entities once it is closed.
    previewWorldEntities.clear();
    previewCache.clear();
    super.removed();
  }
}
