// Stand-in for Cardinal Components API: data attached to a game object and saved with it.
package org.ladysnake.cca.api.v3.component;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface Component {
    void readData(ValueInput in);

    void writeData(ValueOutput out);
}
