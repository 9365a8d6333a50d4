/*
 * Runs a two-phase network speed test, download then upload, and shows live rate and progress on a
 * gauge, two progress bars and two labels. A click on start creates a SpeedTestSocket, arms a 10 s
 * cut-off and starts the download on an AsyncTask. Listener callbacks are turned into Messages so
 * the handler updates the views. Ending the download, by completion or timeout, records its speed,
 * builds a fresh socket and starts the upload with a 12 s cut-off. Ending the upload saves both
 * speeds to Database and clears the socket, and the phase flags plus the null socket tell late
 * messages and timers that their phase is over.
 */
package com.ralvotra.internet.speed.test;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fr.bmartel.speedtest.ISpeedTestListener;
import fr.bmartel.speedtest.SpeedTestError;
import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;

import io.sule.gaugelibrary.GaugeView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private GaugeView mGaugeView;
    TextView txtDownload;
    TextView txtUpload;
    ProgressBar pBarDownload;
    ProgressBar pBarUpload;
    /**
     * Set when a phase ends, so the handler drops that phase's later messages and its timer skips
     * a second stop. Both are cleared 3 s after the upload ends.
     */
    boolean isUploadStop;
    boolean isDownloadStopped;

    ImageButton btnStart;
    ImageButton btnHistory;
    ImageButton btnMore;

    SpeedTestSocket speedTestSocket;


    /**
     * Codes for the messages that the socket listener sends to handler.
     */
    final int DOWNLOAD_PROGRESS = 1;
    final int DOWNLOAD_DONE = 2;

    final int UPLOAD_PROGRESS = 3;
    final int UPLOAD_DONE = 4;
    final int UPLOAD_FAILED = 5;
    final int DOWNLOAD_FAILED = 6;

    /**
     * This is 2^20, so speeds are in binary megabits: 5,242,880 bps / 1,048,576 = 5.0, shown as
     * Mbps.
     */
    final int BitsPerMb = 1048576;
    /**
     * Hold the formatted result of each phase until stopUploadTest saves both and resets them to
     * empty.
     */
    private String downloadSpeed = "", uploadSpeed = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnStart = findViewById(R.id.btnStart);
        mGaugeView = findViewById(R.id.gauge_view);
        txtDownload = findViewById(R.id.txtStatus);
        txtUpload = findViewById(R.id.txtStatusUpload);
        btnHistory = findViewById(R.id.btnHistory);
        btnMore = findViewById(R.id.btnMore);
        pBarDownload = findViewById(R.id.progressDownload);
        pBarUpload = findViewById(R.id.progressUpload);

        pBarDownload.setMax(100);
        pBarUpload.setMax(100);

        btnHistory.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        mGaugeView.setTargetValue(0);

        //ADS
        try {
            AdView mAdView = findViewById(R.id.adViewMain);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            Log.e("adMob", e.getMessage());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnStart:
                // Bars are reset before the new run so the previous run's 100% does not linger.
                pBarDownload.setProgress(0);
                pBarUpload.setProgress(0);

                // The socket must exist before the AsyncTask below uses it and before the timer's
                // null check runs.
                initSpeedTest();


                // Cuts the download off after 10 s if it has not finished. The flag prevents a
                // second stop when it already has; a null socket means the whole run has ended.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDownloadStopped && speedTestSocket != null)
                            stopDownloadTest();
                    }
                }, 10000);

                // true selects the download branch of SpeedTest.
                new SpeedTest().execute(true);


                break;
            case R.id.btnHistory:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.btnMore:

                try {
                    // Tries the store app first and falls back to the web page when no app handles
                    // the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Menu.FIRST is the id matched in onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Privacy Policy");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = true;

        int id = item.getItemId();

        if (id == Menu.FIRST) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link)));
            startActivity(browserIntent);
        } else {
            // Any other item goes to the default handling, whose result is returned.
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;

    }


    private void initSpeedTest() {
        // Closes the previous socket, such as the one whose download just ended, before replacing
        // it.
        if (speedTestSocket != null)
            speedTestSocket.closeSocket();

        // init a speed test socket
        speedTestSocket = new SpeedTestSocket();

        // add a listener to wait for speedtest completion and progress
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

            @Override
            public void onDownloadPacketsReceived(final long packetSize, float transferRateBitPerSeconds, float transferRateOctetPerSeconds) {

                Log.i(TAG, "Download transfer rate:" + transferRateBitPerSeconds + " bps");
                Log.i(TAG, "Download transfer rate:" + transferRateOctetPerSeconds + " Bps");

                // Bits per second to binary megabits. The handler does not read this value for
                // DONE, since stopDownloadTest reads the live report itself.
                final float Mb = transferRateBitPerSeconds / BitsPerMb;

                // Callbacks post to handler instead of touching views directly, so view updates
                // run on the thread that created handler, which is the activity's main thread.
                Message msg = handler.obtainMessage();
                msg.what = DOWNLOAD_DONE;
                msg.obj = Mb;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadProgress(float percent, SpeedTestReport report) {
                Log.i(TAG, "Downloading " + percent + "% at " + report.getTransferRateBit() + " bps");

                final float Mb = report.getTransferRateBit() / BitsPerMb;

                Message msg = handler.obtainMessage();
                msg.what = DOWNLOAD_PROGRESS;
                // Carries percent and rate together in one object because a Message has a single
                // obj slot.
                msg.obj = new SpeedInfo(percent, Mb);
                handler.sendMessage(msg);

            }

            @Override
            public void onDownloadError(SpeedTestError speedTestError, String errorMessage) {
                Log.i(TAG, "Error in downloading" + errorMessage);

                Message msg = handler.obtainMessage();
                msg.what = DOWNLOAD_FAILED;
                handler.sendMessage(msg);

            }

            @Override
            public void onUploadPacketsReceived(final long packetSize, float transferRateBitPerSeconds, float transferRateOctetPerSeconds) {

                Log.i(TAG, "Upload transfer rate:" + transferRateBitPerSeconds + " bps");
                Log.i(TAG, "Upload transfer rate:" + transferRateOctetPerSeconds + " Bps");

                final float Mb = transferRateBitPerSeconds / BitsPerMb;


                Message msg = handler.obtainMessage();
                msg.what = UPLOAD_DONE;
                msg.obj = Mb;
                handler.sendMessage(msg);

            }

            @Override
            public void onUploadError(SpeedTestError speedTestError, String errorMessage) {
                Log.i(TAG, "Error in uploading" + errorMessage);

                Message msg = handler.obtainMessage();
                msg.what = UPLOAD_FAILED;
                handler.sendMessage(msg);
            }

            @Override
            public void onUploadProgress(float percent, SpeedTestReport report) {
                Log.i(TAG, "Uploading " + percent + "% at " + report.getTransferRateBit() + " bps");

                final float Mb = report.getTransferRateBit() / BitsPerMb;

                Message msg = handler.obtainMessage();
                msg.what = UPLOAD_PROGRESS;
                msg.obj = new SpeedInfo(percent, Mb);
                handler.sendMessage(msg);
            }
        });
    }


    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Each branch is gated by its phase flag, so progress or done messages arriving after
            // a stop are ignored and the stop runs at most once per phase.
            if (msg.what == DOWNLOAD_PROGRESS && !isDownloadStopped) {

                SpeedInfo sp = (SpeedInfo) msg.obj;
                mGaugeView.setTargetValue(sp.getTransferRate());
                txtDownload.setText("Testing: " + round(sp.getProgress(), 2) + "%");

                pBarDownload.setProgress(Math.round(sp.getProgress()));

            } else if (msg.what == DOWNLOAD_DONE && !isDownloadStopped) {
                // Completion ends the download the same way the timeout does, which also starts
                // the upload.
                stopDownloadTest();

                pBarDownload.setProgress(100);

            } else if (msg.what == UPLOAD_PROGRESS && !isUploadStop) {

                SpeedInfo sp = (SpeedInfo) msg.obj;
                mGaugeView.setTargetValue(sp.getTransferRate());
                txtUpload.setText("Testing: " + round(sp.getProgress(), 2) + "%");

                pBarUpload.setProgress(Math.round(sp.getProgress()));

            } else if (msg.what == UPLOAD_DONE && !isUploadStop) {

                stopUploadTest();

                pBarUpload.setProgress(100);

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Goes through Float.toString so the decimal text is rounded, not the binary value: 2.345f
     * gives "2.345", which rounds half up to 2.35.
     */
    public static float round(float d, int decimalPlace) {

        return new BigDecimal(Float.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private void stopUploadTest() {


        // Set first so the handler and the 12 s timer skip this phase from now on.
        isUploadStop = true;
        pBarUpload.setProgress(100);

        // The live report is read before forceStopTask so the rate reflects the transfer so far.
        SpeedTestReport report = speedTestSocket.getLiveUploadReport();
        speedTestSocket.forceStopTask();

        mGaugeView.setTargetValue(0);


        // For example, 10,485,760 bps gives 10.0, stored as "10.0 Mbps".
        float Mb = report.getTransferRateBit() / BitsPerMb;

        uploadSpeed = round(Mb, 2) + " Mbps";

        txtUpload.setText(uploadSpeed);

        Database db = new Database(this);

        // The date is saved as text holding the day, the short month name and the year.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy");
        Date now = new Date();

        Log.d(TAG, "Downloading: " + downloadSpeed + ", Uploading: " + uploadSpeed);

        // downloadSpeed holds the result that stopDownloadTest set earlier in this run.
        db.insertItem(formatter.format(now), downloadSpeed, uploadSpeed);
        db.close();


        // A null socket tells the pending timers that the run has ended.
        speedTestSocket = null;
        uploadSpeed = "";
        downloadSpeed = "";
        // The flags stay set for 3 s, so late messages from this run are still dropped before a
        // new run can update the views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDownloadStopped = isUploadStop = false;
            }
        }, 3000);

    }

    /**
     * Ends the download phase and chains straight into the upload. It records the rate, swaps in a
     * new socket, arms the upload cut-off and starts the upload task.
     */
    private void stopDownloadTest() {
        mGaugeView.setTargetValue(0);

        // Set before the report is read so queued download messages are ignored from here on.
        isDownloadStopped = true;
        pBarDownload.setProgress(100);

        SpeedTestReport report = speedTestSocket.getLiveDownloadReport();
        speedTestSocket.forceStopTask();

        float Mb = report.getTransferRateBit() / BitsPerMb;

        downloadSpeed = round(Mb, 2) + " Mbps";

        txtDownload.setText(downloadSpeed);

        // The upload needs its own socket; initSpeedTest closes the one just stopped.
        initSpeedTest();

        // Upload gets 12 s before it is cut off, unless the run has already ended.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isUploadStop && speedTestSocket != null)
                    stopUploadTest();
            }
        }, 12000);

        // false selects the upload branch of SpeedTest.
        new SpeedTest().execute(false);
    }


    /**
     * Runs the socket's start call for one phase off the main thread; the Boolean argument picks
     * download (true) or upload (false).
     */
    private class SpeedTest extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Boolean... booleans) {

            // Uses whichever socket is current at run time, which initSpeedTest set just before
            // execute.
            if (booleans[0]) {
                speedTestSocket.startDownload("ping.online.net", 80, "/10Mo.dat");
            } else {
                // The last argument, 10,000,000, is the upload size handed to the library.
                speedTestSocket.startUpload("1.testdebit.info", 80, "/", 10 * 1000 * 1000);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Only Exit finishes the activity; Cancel just closes the
        // dialog.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Are you sure ?");
        alert.setMessage("You want to exit ?");

        alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                finish();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

}
