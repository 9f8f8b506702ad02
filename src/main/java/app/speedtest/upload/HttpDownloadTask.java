/*
 * Measures download throughput on a background thread by fetching one HTTPS URL again and again
 * until about 15 seconds of transfer time are sampled. The stream is cut into windows of roughly
 * one second, and each window is published to the UI thread as it closes. onProgressUpdate shows
 * each sample as the current download speed. onPostExecute sorts the samples, drops some leading
 * ones, averages the rest into the activity's downloadSpeed, then starts an HttpUploadTask against
 * the activity's uploadUrl. The callback must be a SpeedDisplayBridge, whose mainActivity holds
 * the shared speed fields, the handler and the task references.
 */
package app.speedtest.upload;

import android.os.AsyncTask;
import android.util.Log;

import app.speedtest.core.SpeedComparator;
import app.speedtest.core.SpeedDisplay;
import app.speedtest.core.SpeedDisplayBridge;

import com.apps.networkspeed.MainActivity;
import com.mk.tv.networkspeed.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The input is a single MeasurementDescription, each progress value is one sample, and the result
 * holds every sample collected.
 */
public class HttpDownloadTask extends AsyncTask<MeasurementDescription, MeasurementResult.MeasurementData, MeasurementResult> {

    public interface Callback {
    }

    /**
     * Declared as the empty Callback interface, but both UI callbacks cast it to
     * SpeedDisplayBridge, so any other non-null implementation fails with ClassCastException.
     */
    public Callback callback;

    /**
     * Set true when the background loop starts; clearing it from another thread stops reading at
     * the next read and prevents another connection.
     */
    public boolean running = false;

    @Override
    public MeasurementResult doInBackground(MeasurementDescription... measurementDescriptions) {

        // A null argument array gives a null result, which onPostExecute handles like an empty
        // measurement by storing -1.0.
        if (measurementDescriptions == null) {
            Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] measurementDescriptions is null!");
            return null;
        }

        MeasurementDescription measurementDescription = measurementDescriptions[0];
        MeasurementResult measurementResult = new MeasurementResult();

        String url = measurementDescription.url;

        // bodyLen counts bytes since the last sample, transferDuration is the length of the
        // current window, totalTransferDuration sums the closed windows against the 15000 ms
        // budget, and count is the index of the next sample.
        int bodyLen = 0;
        long transferDuration = 0;
        long totalTransferDuration = 0;
        int count = 0;
        int responseCode;
        try {
            Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] start: URL=" + url);
            measurementResult.measurements.clear();

            running = true;
            // Each pass opens a fresh connection, so if the body ends before 15 s of sampled time
            // the same URL is downloaded again.
            do {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

                connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                // 为HttpsURLConnection设置安全主机验证
                connection.setHostnameVerifier(HostnameWhitelist.createInsecureHostnameVerifier());

                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();
                responseCode = connection.getResponseCode();
                Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] responseCode=" + responseCode);
                // A non-200 status ends the whole measurement, not just this pass, and samples
                // from earlier passes are still returned.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] responseCode is not HttpURLConnection.HTTP_OK! ");
                    connection.disconnect();
                    break;
                }
                long start = System.currentTimeMillis();
                InputStream inputStream = connection.getInputStream();
                try {
                    byte[] buffer = new byte[1024];
                    Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] read: ");
                    for (int readLen; (readLen = inputStream.read(buffer)) != -1; ) {
                        bodyLen += readLen;
                        long end = System.currentTimeMillis();
                        transferDuration = end - start;
                        // When a window reaches one second it becomes a sample. For example,
                        // 2500000 bytes read by 1020 ms records (2500000, 1020), and the next
                        // window starts at that read's timestamp with zero bytes.
                        if (transferDuration >= 1000) {
                            totalTransferDuration += transferDuration;
                            Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] addMeasurementData:" + " totalBodyLen=" + bodyLen + ", duration=" + transferDuration);
                            measurementResult.addMeasurement(bodyLen, (int) transferDuration);
                            // count grows once per addMeasurement call, so it is the index of the
                            // entry just added, provided each call appends one entry.
                            MeasurementResult.MeasurementData measurementData = measurementResult.getMeasurementByIndex(count);
                            Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] publishProgress: count=" + count);
                            publishProgress(measurementData);
                            count++;

                            start = end;
                            bodyLen = 0;
                        }

                        // Checked after every read of up to 1024 bytes, so a stop request or the
                        // spent budget ends reading without waiting for the body to finish.
                        if (totalTransferDuration >= 15000 || running == false) {
                            break;
                        }
                    }

                    // 最后剩余的流量
                    if (bodyLen > 1024 && transferDuration < 1000) {
                        totalTransferDuration += transferDuration;
                        Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] end addMeasurementDownloadData:" + " totalBodyLen=" + bodyLen + ", duration=" + transferDuration);
                        measurementResult.addMeasurement(bodyLen, (int) transferDuration);
                        MeasurementResult.MeasurementData measurementData = measurementResult.getMeasurementByIndex(count);
                        Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] end publishProgress: count=" + count);
                        publishProgress(measurementData);
                        count++;

                        bodyLen = 0;
                    }
                } finally {
                    // Runs even when reading throws, so the stream and connection are released
                    // before the exception reaches the outer catch.
                    inputStream.close();
                    connection.disconnect();
                    Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] close! ");
                }
            } while (totalTransferDuration < 15000 && running);
        } catch (Exception er) {
            Log.d("NetworkSpeed", "[HttpDownloadTask-doInBackground] Exception! e= " + er.toString());
        }

        return measurementResult;
    }

    @Override
    public void onPostExecute(MeasurementResult measurementResult) {
        // With no callback set, the result is discarded and no upload test starts.
        if (callback != null) {
            SpeedDisplayBridge callbackObject = (SpeedDisplayBridge) callback;
            if (measurementResult != null && measurementResult.measurements.size() > 0) {
                List<MeasurementResult.MeasurementData> measurements = measurementResult.measurements;
                // SpeedComparator decides the order, and the loop below skips the first entries in
                // that order.
                Collections.sort(measurements, new SpeedComparator(callbackObject));
                int size = measurements.size();

                Log.d("NetworkSpeed", "[mHttpDownloadTask-onSuccess] size=" + size);

                long speed = 0;
                long count = 0;
                for (int i = 0; i < size; i++) {
                    Log.d("NetworkSpeed", "[mHttpDownloadTask-onSuccess] getDownloadBand=" + measurements.get(i).loadBand + ";" + "i=" + i);

                    // 忽略排序后的前几个网速值
                    if (size >= 10 && i < 5) {
                        Log.d("NetworkSpeed", "[mHttpDownloadTask-onSuccess] igone lest , i = " + i);
                    } else if (size >= 5 && size <= 9 && i < 3) {
                        Log.d("NetworkSpeed", "[mHttpDownloadTask-onSuccess] igone lest , i = " + i);
                    } else if (size > 1 && size <= 4 && i < 1) {
                        Log.d("NetworkSpeed", "[mHttpDownloadTask-onSuccess] igone lest , i = " + i);
                    } else {
                        speed += measurements.get(i).loadBand;
                        count++;
                    }
                }

                Log.d("NetworkSpeed", "[mHttpDownloadTask-onSuccess] speed=" + speed + ", count = " + count);
                // Both operands are long, so the average is truncated integer division, e.g. 1000
                // plus 1001 over 2 gives 1000.
                callbackObject.mainActivity.downloadSpeed = speed / count;

                Log.d("NetworkSpeed", "[mHttpDownloadTask-onSuccess] mDisplayDownloadSpeed=" + callbackObject.mainActivity.downloadSpeed);

                MainActivity activity = callbackObject.mainActivity;
                // 下载测速结束，进入上传测速状态
                activity.testState = 3;
                activity.testState = 4;

                //get upload speed
                if (activity.uploadTask != null) {
                    activity.uploadTask.running = false;
                    activity.uploadTask.cancel(true);
                }

                // Resets uploadSpeed to -1.0, the same value stored for downloadSpeed when there
                // are no samples, before the new task runs.
                activity.uploadSpeed = -1.0d;
                activity.uploadTask = new HttpUploadTask();
                activity.uploadTask.listener = new SpeedDisplay(activity);
                activity.downloadInfoText.setText(R.string.start_upload_speed_measurement); //开始上传

                MeasurementDescription description = new MeasurementDescription();
                description.url = activity.uploadUrl;
                activity.uploadTask.execute(description);
            } else {
                // A null result or an empty sample list stores -1.0 and starts no upload test.
                callbackObject.mainActivity.downloadSpeed=-1.0d;
            }
            MainActivity mainActivity = callbackObject.mainActivity;
            // Posted in both branches, so the activity refreshes with either the final average or
            // the -1.0 value.
            mainActivity.handler.post(mainActivity.downloadRunnable);
        }
    }

    @Override
    public void onProgressUpdate(MeasurementResult.MeasurementData... values) {
        super.onProgressUpdate(values);

        if (callback != null) {
            // Only the first value is read; every publishProgress call here passes exactly one
            // sample.
            MeasurementResult.MeasurementData data = values != null ? values[0] : null;
            if (data != null) {
                Log.d("NetworkSpeed", "[HttpDownloadTask-onProgressUpdate]" + data.toString());
            }

            SpeedDisplayBridge bridge = (SpeedDisplayBridge) callback;
            if (data != null) {
                // Each sample overwrites downloadSpeed with its own loadBand, so the display shows
                // the latest window rather than an average.
                bridge.mainActivity.downloadSpeed = data.loadBand;
                Log.d("NetworkSpeed", "[mHttpDownloadTask-onProgressUpdate] mDisplayDownloadSpeed=" + bridge.mainActivity.downloadSpeed);
                MainActivity act = bridge.mainActivity;
                act.handler.post(act.downloadRunnable);
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
