/* Stand-in for the speed-test client library, whose served versions have another API. */
package fr.bmartel.speedtest;

public enum SpeedTestError {
    CONNECTION_ERROR
}
