package com.lorbebex.noom.manager;

import android.os.AsyncTask;

import com.lorbebex.common.android.file.FileDownloadUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An AsyncTask which reads the actual file url from a service url, downloads the file and saves it
 * to the given path.
 */
public class DownloadFileTask extends AsyncTask<Void, Integer, Boolean> {

    public interface ProgressListener {
        public void onDownloadStarted(String fileName);

        public void onDownloadProgress(int currentPercent);

        public void onDownloadComplete(String filePath);

        public void onDownloadFailed();
    }

    private final String outputFileName;
    private final String downloadUrl;
    private final ProgressListener progressListener;

    public DownloadFileTask(final String downloadUrl, final String outputFileName,
            final ProgressListener progressListener) {
        this.downloadUrl = downloadUrl;
        this.outputFileName = outputFileName;
        this.progressListener = progressListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isDownloadSuccessful = false;
        HttpURLConnection conn = null;
        InputStream input = null;
        FileOutputStream output = null;

        try {
            //get dynamic url from service
            FileDownloadUtils downloadUtils = new FileDownloadUtils();
            String dynamicUrl = downloadUtils.readContentFromUrlViaGet(downloadUrl);
            
            URL url = new URL(dynamicUrl);
            
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = conn.getContentLength();

            // download the file
            input = new BufferedInputStream(conn.getInputStream());
            output = new FileOutputStream(outputFileName);

            byte data[] = new byte[1024];

            long total = 0;
            int count = -1;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress; in KB when the length is unknown
                if (lenghtOfFile == -1) {
                    publishProgress((int) (total / 1024));
                } else {
                    publishProgress((int) (total * 100 / lenghtOfFile));
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.getFD().sync();
            
            output.close();
            input.close();

            // if it got here without any exceptions, than everything went fine!
            isDownloadSuccessful = true;
        } catch (Exception e) {
            isDownloadSuccessful = false;
        } finally {
            // closes the file, the stream and the connection also when a read or write fails
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return isDownloadSuccessful;
    }

    @Override
    protected void onProgressUpdate(Integer... percentsDownloaded) {
        super.onProgressUpdate(percentsDownloaded);
        if (progressListener != null) {
            progressListener.onDownloadProgress(percentsDownloaded[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressListener != null) {
            progressListener.onDownloadStarted(outputFileName);
        }
    }

    @Override
    protected void onPostExecute(Boolean isDownloadSuccessful) {
        super.onPostExecute(isDownloadSuccessful);
        if (progressListener != null) {
            if (isDownloadSuccessful) {
                progressListener.onDownloadComplete(outputFileName);
            } else {
                progressListener.onDownloadFailed();
            }
        }
    }
}
