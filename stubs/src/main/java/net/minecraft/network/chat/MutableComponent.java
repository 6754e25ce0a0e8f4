// Stand-in for Minecraft 26.1: a chat component with a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private ChatFormatting style;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public ChatFormatting getStyle() { return style; }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }

    @Override
    public String getString() {
        return key == null ? text : Language.getInstance().format(key, args);
    }

    @Override
    public String toString() { return getString(); }
}
