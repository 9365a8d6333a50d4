/* Stand-in for the speed-test client library, whose served versions have another API. */
package fr.bmartel.speedtest;

public interface ISpeedTestListener {

    void onDownloadPacketsReceived(long packetSize, float transferRateBitPerSeconds, float transferRateOctetPerSeconds);

    void onDownloadProgress(float percent, SpeedTestReport report);

    void onDownloadError(SpeedTestError speedTestError, String errorMessage);

    void onUploadPacketsReceived(long packetSize, float transferRateBitPerSeconds, float transferRateOctetPerSeconds);

    void onUploadError(SpeedTestError speedTestError, String errorMessage);

    void onUploadProgress(float percent, SpeedTestReport report);
}
