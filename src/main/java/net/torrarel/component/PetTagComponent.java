package net.torrarel.component;

import org.ladysnake.cca.api.v3.component.Component;

/**
 * Stores the tag name TorraRel associates with an entity.
 */
public interface PetTagComponent extends Component {
    String getTagName();

    void setTagName(String tagName);

    default boolean isTagged(String tagName) {
        // Blank or null queries never match, so a cleared component counts as untagged.
        return tagName != null && !tagName.isBlank() && tagName.equals(getTagName());
    }

    /** Resets the stored tag to the empty string. */
    default void clear() {
        setTagName("");
    }
}
