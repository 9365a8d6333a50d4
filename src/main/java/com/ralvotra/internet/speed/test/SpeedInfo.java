/*
 * Pairs a progress percentage with a transfer rate in binary megabits per second, so the speed
 * test listener can hand both to the UI handler in one Message. The constructor takes progress
 * first.
 */
package com.ralvotra.internet.speed.test;

public class SpeedInfo {
    float transferRate;
    float progress;


    public SpeedInfo(float progress, float transferRate) {
        this.progress = progress;
        this.transferRate = transferRate;
    }

    public float getTransferRate() {
        return transferRate;
    }

    public void setTransferRate(float transferRate) {
        this.transferRate = transferRate;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
