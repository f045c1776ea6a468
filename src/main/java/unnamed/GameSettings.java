/*
 * Holds the vibration, sound and language settings and stores vibration and language as record 1
 * through Text, written as a boolean followed by an int, the order load reads them back in. The
 * sound flag is not stored, so each new instance starts with it false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSettings implements Tuning {

    public boolean vibrationOn;

    public boolean soundOn;

    public int language;

    public GameSettings() {
        reset();
    }

    /**
     * Leaves soundOn as it is.
     */
    public final void reset() {
        vibrationOn = true;
        language = -1;
    }

    /**
     * Returns true even when writing fails; the IOException is only printed.
     */
    public final boolean save() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(vibrationOn);
            dos.writeInt(language);
            Text.saveRecord(1, baos.toByteArray());
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false when no record exists or reading fails; a short record can still change
     * vibrationOn from its first byte while language keeps its old value.
     */
    public final boolean load() {
        byte[] data = Text.loadRecord(1);
        if (data == null) {
            return false;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            vibrationOn = dis.readBoolean();
            language = dis.readInt();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void toggleSound() {
        soundOn = !soundOn;
    }

    /**
     * Vibration changes are saved at once, unlike toggleSound.
     */
    public final void toggleVibration() {
        vibrationOn = !vibrationOn;
        save();
    }

    /**
     * Whether the main menu offers "more games" ("main" rather than "main_nomg"): unless the
     * application property More-Games is "false".
     */
    public final boolean hasMoreGames() {
        return !"false".equals(Text.midlet.getAppProperty("More-Games"));
    }
}
