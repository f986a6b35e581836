/*
 * Uploads one image file to the server as a raw binary POST on a background thread and reports the
 * outcome to an Android Handler supplied by the caller. sharedInstance lazily builds the single
 * IOManager, and uploadImage starts a new thread on each call and returns at once. That thread
 * streams the file, adds user ID and token headers read from the preferences field, parses the
 * JSON reply into an UploadImageResponseObject and posts it with what 0, while caught exceptions
 * are posted with what 1. Each upload creates its own HTTP client and shuts it down when done.
 */
package com.fenrelor.bucket.managers;

import android.os.Handler;
import android.util.Log;

import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;
import com.fenrelor.bucket.utilities.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class IOManager extends BaseManager
{
    /**
     * Single shared manager, created by the first sharedInstance call and returned by every later
     * one.
     */
    private static IOManager instance;
    /**
     * Path segment joined to the server base with a slash, so a base B sends the request to
     * B/UploadImage.
     */
    private static final String kUploadImageURL = "UploadImage";

    public static IOManager sharedInstance()
    {
        if(instance == null)
        {
            instance = new IOManager();
        }
        return instance;
    }

    private IOManager()
    {
        super();
    }

    /**
     * Returns before any network work; results arrive later on the handler's thread. A null
     * imagePath makes the File constructor throw NullPointerException, which no catch here
     * handles, so the thread ends without sending any message.
     */
    public void uploadImage(final String imagePath, final String location, final Handler handler)
    {
        Thread uploadThread = new Thread() {
            public void run() {
                FileInputStream fileInputStream = null;
                try
                {
                    File imageFile = new File(imagePath);
                    // A missing or unreadable path throws FileNotFoundException here, which skips
                    // the request entirely and goes to the first outer catch.
                    fileInputStream = new FileInputStream(imageFile);

                    String URL = String.format("%s/%s", Constants.getServerUrl(true), kUploadImageURL);
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(URL);

                    // The open file stream becomes the request body, sent with a length taken from
                    // the file size, so the image is not read into memory first.
                    InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream, imageFile.length());
                    reqEntity.setContentType("binary/octet-stream");
                    httppost.setEntity(reqEntity);
                    httppost.setHeader("Connection", "Close");
                    httppost.setHeader("Cache-Control", "no-cache");
                    // With no stored user ID the header carries -1, and with no stored token the
                    // Token header is an empty string; the request is sent either way.
                    int userID = preferences.getInt("PREFERENCE_KEY_USER_ID", -1);
                    httppost.setHeader("UserID", String.format("%d",userID));
                    httppost.setHeader("Token", preferences.getString("PREFERENCE_KEY_USER_TOKEN", ""));
                    httppost.setHeader("imageLocation", location);

                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity resEntity = response.getEntity();

                    try
                    {
                        // Any status other than 200, or a 200 with no body, is reported with what
                        // 0 rather than 1: the object carries the HTTP status in RequestStatus
                        // (e.g. 500) and an empty ErrorDescription, and its other fields stay
                        // unset.
                        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || resEntity == null) {
                            Log.e("Media Upload", "ERROR: " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
                            UploadImageResponseObject responseObject = new UploadImageResponseObject();
                            responseObject.RequestStatus = response.getStatusLine().getStatusCode();
                            responseObject.ErrorDescription = "";
                            handler.sendMessage(handler.obtainMessage(0, responseObject));
                        }
                        else
                        {
                            // Closing the upload stream here and nulling it makes the outer
                            // finally skip it; on every other path that finally does the close.
                            fileInputStream.close();
                            fileInputStream = null;

                            // Decodes the reply as UTF-8 one character at a time until end of
                            // stream, collecting the whole body in memory before parsing.
                            InputStreamReader instream = new InputStreamReader(resEntity.getContent(), "UTF-8");
                            StringBuilder responseText = new StringBuilder();
                            while (true) {
                                int ch = instream.read();
                                if (ch == -1)
                                    break;
                                responseText.append((char) ch);
                            }
                            // All five keys must be present, because getInt and getString throw
                            // JSONException for a missing key, and the catch below turns that into
                            // a what 1 message.
                            JSONObject jsonResponse = new JSONObject(responseText.toString());
                            UploadImageResponseObject responseObject = new UploadImageResponseObject();
                            responseObject.RequestStatus = jsonResponse.getInt("RequestStatus");
                            responseObject.ErrorTitle = jsonResponse.getString("ErrorTitle");
                            responseObject.ErrorDescription = jsonResponse.getString("ErrorDescription");
                            responseObject.ImageName = jsonResponse.getString("ImageName");
                            responseObject.NewToken = jsonResponse.getString("NewToken");
                            handler.sendMessage(handler.obtainMessage(0, responseObject));
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("Media Upload","ERROR: " + imagePath + e.toString());
                        handler.sendMessage(handler.obtainMessage(1,e));
                    }
                    finally
                    {
                        // Runs on success and on failure, so each upload releases the connections
                        // of the client it created.
                        httpclient.getConnectionManager().shutdown();
                    }
                }
                catch (FileNotFoundException e)
                {
                    // Reached when opening the file fails, before anything is sent to the server.
                    Log.e("Media Upload","ERROR, file unavailable : " + imagePath + ", deleting from database");
                    handler.sendMessage(handler.obtainMessage(1, e));
                }
                catch (ClientProtocolException e)
                {
                    Log.e("Media Upload","ERROR: " + imagePath + e.toString());
                    handler.sendMessage(handler.obtainMessage(1,e));
                }
                catch (IOException e)
                {
                    // Handles the remaining I/O failures from building or executing the request.
                    // It must follow the FileNotFoundException and ClientProtocolException
                    // catches, because both are subclasses of IOException and Java would reject
                    // them as unreachable otherwise.
                    Log.e("Media Upload","ERROR: " + imagePath + e.toString());
                    handler.sendMessage(handler.obtainMessage(1,e));
                }
                finally
                {
                    // Still non-null unless the success branch already closed it, so the error
                    // paths release the file too.
                    if(fileInputStream != null)
                    {
                        try
                        {
                            fileInputStream.close();
                        }
                        catch(IOException e)
                        {
                            Log.e("Media Upload","ERROR closing fileInputStream: " + imagePath + e.toString());
                            // A close failure posts what 1 even after a result message was sent,
                            // so the handler can receive two messages for one upload.
                            handler.sendMessage(handler.obtainMessage(1, e));
                        }
                    }
                }
            }
        };
        // Each call runs on its own thread, so concurrent uploads proceed independently and may
        // report in any order.
        uploadThread.start();
    }
}
