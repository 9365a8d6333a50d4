/* Stand-in for the speed-test client library, whose served versions have another API. */
package fr.bmartel.speedtest;

public class SpeedTestReport {
    private final float transferRateBit;

    SpeedTestReport(float transferRateBit) {
        this.transferRateBit = transferRateBit;
    }

    /** Bits per second. */
    public float getTransferRateBit() {
        return transferRateBit;
    }
}
