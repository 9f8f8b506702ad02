/*
 * Measures upload speed by posting a repeated text buffer to an HTTPS URL for up to 15 seconds on
 * a background thread. Successful POSTs add their bytes and time to a window, and each window
 * longer than a second becomes a MeasurementData sample that is published to onProgressUpdate for
 * display. When the task ends, onPostExecute stores a trimmed mean of the samples as the
 * activity's upload speed, or -1.0 when there are none.
 */
package app.speedtest.upload;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import app.speedtest.core.SpeedComparator;
import app.speedtest.core.SpeedDisplay;

import com.apps.networkspeed.MainActivity;
import com.apps.networkspeed.base.BaseApplication;
import com.mk.tv.networkspeed.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * An async task to measure network speed with a POST request
 */
public class HttpUploadTask extends AsyncTask<MeasurementDescription, MeasurementResult.MeasurementData, MeasurementResult> {
    /**
     * Must hold a SpeedDisplay, since both UI callbacks cast it; null silences them.
     */
    public Listener listener;
    /**
     * Set true when the upload loop starts; setting it false ends the loop after the current
     * request.
     */
    public boolean running = false;

    public interface Listener {
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public MeasurementResult doInBackground(MeasurementDescription... measurementDescriptions) {
        // A null argument array yields a null result, which onPostExecute reports as -1.0.
        if (measurementDescriptions == null) {
            Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] measurementDescriptions is null!");
            return null;
        }
        // Only the first description is used; its url must be an https address because the
        // connection is cast to HttpsURLConnection.
        MeasurementDescription description = measurementDescriptions[0];
        MeasurementResult mResult = new MeasurementResult();
        String path = description.url;
        int responseCode;
        try {
            Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] start: URL=" + path);
            // Reads at most 1024 bytes of the asset once; that chunk is reused as the body of
            // every request.
            byte[] readBuffer = new byte[1024];//read file
            AssetManager assetManager = BaseApplication.appContext.getAssets();
            String fileName = "network_speed.txt";
            InputStream is = assetManager.open(fileName);
            int ret_read = is.read(readBuffer);
            // An empty asset skips the whole test and returns an empty result.
            if (ret_read != -1) {
                is.close();
                // Cleared so that the publish index below lines up with the samples added in this
                // run.
                mResult.measurements.clear();
                long start_time = System.currentTimeMillis();
                long totalDuration = 0;
                int totalUploadByte = 0;
                long uploadDuration = 0;
                int mPublishCount = 0;
                running = true;
                // Each pass is one POST; bytes and time build up across passes until a window
                // longer than one second is filled.
                do {
                    Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] start update speed test: ");
                    //upload
                    URL urlObj = new URL(path);
                    HttpsURLConnection conn = (HttpsURLConnection) urlObj.openConnection();
                    SSLSocketFactory factory = (SSLSocketFactory)
                            SSLSocketFactory.getDefault();
                    // Uses the default socket factory; the hostname check set next accepts only
                    // hosts in HostnameWhitelist, and a rejected host raises an exception that
                    // ends the test.
                    conn.setSSLSocketFactory(factory);
                    //only accept whitelisted hosts
                    conn.setHostnameVerifier(HostnameWhitelist.createInsecureHostnameVerifier());
                    conn.setConnectTimeout(15 * 1000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "text/plain");
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] write buffer:");
                    // Sends the chunk 256 times, so a full 1024-byte chunk gives a 262144-byte
                    // body.
                    for (int i = 0; i < 256; i++) {
                        dos.write(readBuffer, 0, ret_read);
                    }
                    // Timing starts after the writes and covers the flush, the close and the wait
                    // for the response code.
                    long start_put = System.currentTimeMillis();
                    dos.flush();
                    dos.close();
                    responseCode = conn.getResponseCode();
                    Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] getResponseCode, responseCode="
                            + responseCode + ",time=" + (System.currentTimeMillis() - start_put));
                    // Only HTTP 200 responses count toward a sample; other codes still use up test
                    // time.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        totalUploadByte = totalUploadByte + ret_read * 256;
                        uploadDuration += System.currentTimeMillis() - start_put;
                        // For example, two posts of 262144 bytes taking 1200 ms in all produce one
                        // sample of 524288 bytes over 1200 ms.
                        if (uploadDuration > 1000) {
                            //calculate upload speed
                            Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] addMeasurementData: totalBodyLen=" +
                                    totalUploadByte + ", duration=" + uploadDuration);
                            mResult.addMeasurement(totalUploadByte, (int) uploadDuration);
                            //update upload speed
                            Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] publishProgress: count=" + mPublishCount);
                            // mPublishCount equals the number of samples added so far, so this
                            // index fetches the one just added.
                            publishProgress(mResult.getMeasurementByIndex(mPublishCount++));
                            totalUploadByte = 0;
                            uploadDuration = 0;
                        }
                    }
                    conn.disconnect();
                    totalDuration = System.currentTimeMillis() - start_time;
                    // After 15 s, leftover data above 1024 bytes from an unfinished window becomes
                    // a final, shorter sample before the loop stops.
                    if (totalDuration >= 15 * 1000) {
                        if (totalUploadByte > 1024 && uploadDuration < 1000) {
                            Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] end addMeasurementData: totalBodyLen=" +
                                    totalUploadByte + ", duration=" + uploadDuration);
                            mResult.addMeasurement(totalUploadByte, (int) uploadDuration);
                            //update upload speed
                            Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] end publishProgress: count=" + mPublishCount);
                            publishProgress(mResult.getMeasurementByIndex(mPublishCount++));
                        }
                        break;
                    }
                    //run 15 s
                    Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] totalDuration=" + totalDuration);
                    if (totalDuration < 15 * 1000 && running) {
                        continue;
                    } else {
                        break;
                    }
                } while (true);
            } else {
                Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] read file: " + fileName + " faild!");
            }
        } catch (Exception e) {
            // Any failure, including a rejected host or a bad URL, ends the test with whatever
            // samples were collected so far.
            Log.d("NetworkSpeed", "[HttpUploadTask-doInBackground] Exception! e= " + e.toString());
        }
        return mResult;
    }

    @Override
    public void onProgressUpdate(MeasurementResult.MeasurementData... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            // Only the first published value is shown; the null check also covers a null sample
            // from getMeasurementByIndex.
            MeasurementResult.MeasurementData mDisplayData = values == null ? null : values[0];
            if (mDisplayData != null) {
                Log.d("NetworkSpeed", "[HttpUploadTask-onProgressUpdate]" + mDisplayData.toString());
            }
            SpeedDisplay display = (SpeedDisplay) listener;
            if (mDisplayData != null) {
                // The bits-per-second figure becomes the activity's upload speed, and the
                // activity's upload runnable is posted to its handler to show it.
                display.activity.uploadSpeed = mDisplayData.loadBand;
                Log.d("NetworkSpeed", "[mHttpDownloadTask-onProgressUpdate] mDisplayUploadSpeed="
                        + display.activity.uploadSpeed);
                MainActivity activity = display.activity;
                activity.handler.post(activity.uploadRunnable);
            }
        }
    }

    @Override
    public void onPostExecute(MeasurementResult mResult) {
        final Listener l = listener;
        if (l != null) {
            SpeedDisplay display = (SpeedDisplay) l;
            // A null or empty result skips the average and sets the upload speed to -1.0.
            if (mResult != null && mResult.measurements.size() > 0) {
                List<MeasurementResult.MeasurementData> list = mResult.measurements;
                // Sorts the result's own list in place with SpeedComparator, so the trimming below
                // follows its order.
                Collections.sort(list, new SpeedComparator(display));
                int size = list.size();
                Log.d("NetworkSpeed", "[mHttpUploadTask-onSuccess] size=" + size);
                long speed = 0;
                long count = 0;
                for (int i = 0; i < size; i++) {
                    Log.d("NetworkSpeed", "[mHttpUploadTask-onSuccess] getLoadBand=" + list.get(i).loadBand
                            + ";i=" + i);
                    // drop the lowest and highest tenth of the sorted samples
                    int trim = size / 10;
                    // With size/10 cut from each end, 25 samples keep indices 2 to 22; count is
                    // never zero, because at most a fifth of the samples is cut.
                    if (i >= trim && i < size - trim) {
                        speed += list.get(i).loadBand;
                        count += 1;
                    } else {
                        Log.d("NetworkSpeed", "[mHttpUploadTask-onSuccess] igone lest , i = " + i);
                    }
                }
                Log.d("NetworkSpeed", "[mHttpUploadTask-onSuccess] speed=" + speed + ", count = " + count);
                // Long division of the summed bits-per-second values gives the trimmed mean.
                display.activity.uploadSpeed = speed / count;
                Log.d("NetworkSpeed", "[mHttpUploadTask-onSuccess] mDisplayUploadSpeed="
                        + display.activity.uploadSpeed);
                MainActivity activity = display.activity;
                // Marks the test as ended and shows the end-of-measurement text; this only happens
                // when samples exist.
                activity.testState = 5;
                activity.downloadInfoText.setText(R.string.end_speed_measurement);
            } else {
                display.activity.uploadSpeed = -1.0;
            }
            MainActivity activity = display.activity;
            // Posted in both branches, so the screen picks up either the final value or the -1.0.
            activity.handler.post(activity.uploadRunnable);
        }
    }

    public HttpUploadTask() {
    }
}
