/*
 * Uploads one file as the raw body of an HTTP POST on a background thread and parses the JSON
 * reply into an UploadImageResponseObject. onPreExecute reports the file size. doInBackground
 * streams the file in 1024-byte chunks and publishes the running byte count, which
 * onProgressUpdate passes to the listener on the main thread. doInBackground never throws: it
 * leaves either response or error set. onPostExecute reports success or failure from that, then
 * calls onUploadFinished with the image name from the reply.
 */
package com.fenrelor.bucket.utilities;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ImageUploader extends AsyncTask<Void, Integer, Void> {
    private String token ;
    private int location ;
    private String url;
    private File file ;
    private int userId ;
    private String imageName;
    private UploadImageResponseObject response;
    private Exception error;

    private OnImageUploadListener onBackgroundUploadListener;

    public interface OnImageUploadListener
    {
        /** Called when upload has started.
         *
         * @param totalBytes - The total number of bytes that will be sent.
         */
        void onUploadStarted(long totalBytes);

        /** Called when sending data.
         *
         * @param sentBytes - The total number of bytes that have been sent so far.
         */
        void onUploadProgress(long sentBytes);

        /** Called when an upload is successfully completed. */
        void onUploadSuccess(UploadImageResponseObject uploadImageResponseObject);

        /** Called when an error occurs during uploading. */
        void onUploadFailed(Exception exception);

        /** Called when the background task is done, no matter if it was successful or not. */
        void onUploadFinished(String imageName);
    }

    public void setOnBackgroundUploadListener(OnImageUploadListener listener)
    {
        onBackgroundUploadListener = listener;
    }

    /**
     * userId, imageLocation and usrToken become request headers in doInBackground; urlTxt is the
     * POST target.
     */
    public ImageUploader(OnImageUploadListener listener ,String urlTxt , File imageFile , int usrId  , int imageLocation , String usrToken , Uri _imageUri  ) {
        onBackgroundUploadListener = listener;
        url = urlTxt;
        file = imageFile;
        userId = usrId;
        location = imageLocation;
        token = usrToken;

    }

    @Override
    protected void onPreExecute()
    {
        if (onBackgroundUploadListener != null) {
            // The reported size is the whole file, matching the Content-length sent later.
            onBackgroundUploadListener.onUploadStarted(file.length());
        }
    }

    @Override
    protected Void doInBackground(Void... v) {


         
        // This is a static setting, so it turns off redirect following for every HttpURLConnection
        // in the process, not just this one.
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setRequestMethod("POST");


            // The body is the raw file bytes; the user id, token and location travel only as
            // headers, the numbers formatted as decimal strings.
            connection.setRequestProperty("Content-Type","multipart/form-data;");
            connection.setRequestProperty("UserID" , String.format("%d" , userId));
            connection.setRequestProperty("Token" , token);
            connection.setRequestProperty("imageLocation" , String.format("%d" , location));


            connection.setDoOutput(true);
            long requestLength = file.length();
            connection.setRequestProperty("Content-length", "" + requestLength);

            // Fixed-length mode streams the body instead of buffering it, so the bytes written
            // must equal the file length declared here.
            connection.setFixedLengthStreamingMode((int)requestLength);
            connection.connect();

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());

            int i = 0;
            long total = 0;
            byte[] buf = new byte[1024];
            BufferedInputStream bufInput = new BufferedInputStream(new FileInputStream(file));
            // Each chunk is flushed and counted. For a 2500-byte file read in full buffers,
            // progress reports 1024, 2048 and then 2500.
            while ((i = bufInput.read(buf)) != -1) {
                out.write(buf, 0, i);
                out.flush();
                total += i;
                publishProgress((int)total);
            }
            out.close();
            bufInput.close();

            // The reply lines are joined without separators before JSON parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();

            JSONObject jsonObject = new JSONObject(builder.toString());

            UploadImageResponseObject responseObject = new UploadImageResponseObject();
            // getInt and getString throw when a field is missing, which lands in the catch and
            // turns the upload into a failure.
            responseObject.RequestStatus = jsonObject.getInt("RequestStatus");
            responseObject.ErrorTitle = jsonObject.getString("ErrorTitle");
            responseObject.ErrorDescription = jsonObject.getString("ErrorDescription");
            responseObject.ImageName = jsonObject.getString("ImageName");
            responseObject.NewToken = jsonObject.getString("NewToken");
            imageName = jsonObject.getString("ImageName");
            response = responseObject;
        } catch(Exception e) {
            // Any failure, from connecting to parsing, is kept for onPostExecute instead of being
            // thrown on the worker thread.
            error = e;
        } finally {
            // Disconnect runs after both success and failure.
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (onBackgroundUploadListener != null) {
            // Progress travels as an Integer and widens to long for the listener.
            onBackgroundUploadListener.onUploadProgress(progress[0]);
        }
    }


    @Override
    protected void onPostExecute(Void v)
    {
        if (onBackgroundUploadListener != null) {
            // the result is handed over here, on the main thread, where the listeners update the screen
            if (response != null) {
                onBackgroundUploadListener.onUploadSuccess(response);
            } else {
                // error is the exception caught in doInBackground.
                onBackgroundUploadListener.onUploadFailed(error);
            }
            // Called after either outcome; imageName is null when the upload failed.
            onBackgroundUploadListener.onUploadFinished(imageName);
        }
    }
}
