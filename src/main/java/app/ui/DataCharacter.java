package app.ui;

/**
 * One decoded RSS data character: its value and its share of the symbol checksum.
 */
public class DataCharacter {
    public final int value;
    public final int checksumPortion;

    public DataCharacter(int value, int checksumPortion) {
        this.value = value;
        this.checksumPortion = checksumPortion;
    }
}
