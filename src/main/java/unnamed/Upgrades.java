/*
 * Purchased-upgrade flags in 19 slots, indexed like UPGRADE_COSTS and saved and loaded as one
 * boolean each. The count methods measure how many slots of a tier are bought in a row from its
 * first slot. isRequirementMet lets a slot be bought only after the one before it in the same
 * tier.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Upgrades implements Tuning {

    /**
     * Writes one byte per flag and returns 19, the number of bytes written.
     */
    public final int save(DataOutputStream dataoutputstream) {
        try {
            for(int i = 0; i < 19; i++)
                dataoutputstream.writeBoolean(flags[i]);

        } catch(IOException ioexception) {
            ioexception.printStackTrace();
        }
        return 19;
    }

    /**
     * Flags are read in the order save writes them; a failure partway leaves the remaining flags
     * unchanged.
     */
    public final int load(DataInputStream datainputstream) {
        try {
            for(int i = 0; i < 19; i++)
                flags[i] = datainputstream.readBoolean();

        } catch(IOException ioexception) {
            ioexception.printStackTrace();
        }
        return 19;
    }

    public final void clearAll() {
        for(int i = 0; i < 19; i++)
            flags[i] = false;

    }

    public final int countBasicUpgrades() {
        int j;
        // Each count stops at the first unbought slot. With flags 5 and 6 set, countSpeedUpgrades
        // returns 2; with only 6 set it returns 0.
        for(j = 0; flags[j] && j <= 4; j++);
        return j;
    }

    public final int countSpeedUpgrades() {
        int j;
        for(j = 5; flags[j] && j <= 7; j++);
        return j - 5;
    }

    public final int countPowerUpgrades() {
        int j;
        for(j = 11; flags[j] && j <= 15; j++);
        return j - 11;
    }

    public final int countShieldUpgrades() {
        int j;
        for(j = 16; flags[j] && j <= 17; j++);
        return j - 16;
    }

    public final int countRangeUpgrades() {
        int j;
        for(j = 8; flags[j] && j <= 9; j++);
        return j - 8;
    }

    public final boolean hasEnergonBonus() {
        return flags[10];
    }

    /**
     * Slots 0, 5, 8, 10, 11 and 16 start a tier, and any index not listed counts as met.
     */
    public final boolean isRequirementMet(int i) {
        switch(i) {
            case 0:
            case 5:
            case 8:
            case 10:
            case 11:
            case 16:
            default:
                return true;

            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
                return flags[i - 1];
        }
    }

    public final void purchase(int i) {
        flags[i] = true;
    }

    public static final int UPGRADE_COSTS[] = {
        180, 360, 540, 720, 900, 180, 360, 720, 225, 450, 
        450, 180, 360, 540, 720, 900, 225, 450, 450
    };
    /**
     * Indexed by upgrade id; a flag becomes true once that upgrade is purchased.
     */
    public boolean flags[];

    public Upgrades() {
        flags = new boolean[19];
    }
}
