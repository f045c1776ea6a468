package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSettings implements Tuning {

    public boolean soundOn;

    public boolean flagged;

    public int lastSlot;

    public GameSettings() {
        reset();
    }

    public final void reset() {
        soundOn = true;
        lastSlot = -1;
    }

    public final boolean save() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(soundOn);
            dos.writeInt(lastSlot);
            Text.saveRecord(1, baos.toByteArray());
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return true;
    }

    public final boolean load() {
        byte[] data = Text.loadRecord(1);
        if (data == null) {
            return false;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            soundOn = dis.readBoolean();
            lastSlot = dis.readInt();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void toggleFlag() {
        flagged = !flagged;
    }

    public final void toggleSound() {
        soundOn = !soundOn;
        save();
    }

    /**
     * Whether the main menu offers "more games" ("main" rather than "main_nomg"): unless the
     * application property More-Games is "false".
     */
    public final boolean isEnabled() {
        return !"false".equals(Text.midlet.getAppProperty("More-Games"));
    }
}
