/*
 * Posts the device's messaging token to the app's web service. A token arrives either through
 * onTokenRefresh, which reads the current one from FirebaseInstanceId, or through onStartCommand,
 * which takes it from the "token" extra of the starting intent. Both paths hand the token to
 * sendTokenToServer, which wraps it in an "add_token" JSON body and posts it asynchronously, with
 * TokenResponseHandler receiving the result.
 */
package wa.vdostatus.maker.reciever;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.net.URL;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.network.RequestBuilder;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private  String serverUrl;
    /**
     * Format name passed to RequestBuilder.build together with the JSON body on every post.
     */
    private  String responseFormat = "json";


    /**
     * The Application's current Instance ID token is no longer valid
     * and thus a new one must be requested.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("FirebaseIDService", "Refreshed token: " + refreshedToken);

        sendTokenToServer(refreshedToken);
    }

    /** A token MyFirebaseMessagingService was handed, posted the same way. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendTokenToServer(intent.getStringExtra("token"));
        // stopSelf(startId) stops the service only if no later start request has arrived since
        // this one.
        stopSelf(startId);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver this token.
        return START_NOT_STICKY;
    }

    private void sendTokenToServer(String refreshedToken) {
        AsyncHttpClient httpClient = new AsyncHttpClient ();
        // The timeout is in milliseconds: 60 * 1000 is 60 seconds.
        httpClient.setTimeout(60*1000);
        URL serviceUrl = null;
        try {
            // The address is read from a string resource on each call; if it is not a valid URL,
            // the catch below prints the error and nothing is sent.
            serverUrl = getString(R.string.web_service_url);
            serviceUrl = new URL(serverUrl);
            // For example, token abc gives {"name":"add_token","token":"abc"}.
            String body = "{\"name\":\""+ "add_token"+"\",\"token\":\""+ refreshedToken+ "\"}";
            RequestParams jsonData = RequestBuilder.build(responseFormat, body);
            // post returns at once, and TokenResponseHandler receives the outcome later.
            httpClient.post(getApplicationContext(), serviceUrl.toString(), jsonData, new TokenResponseHandler());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    private class TokenResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(Throwable throwable, String response) {

            super.onFailure(throwable, response);
            // A failure is only logged; the token is not posted again until the next refresh or
            // start request.
            Log.e("error", "error:" + throwable.getMessage());
        }

        @Override
        public void onFinish() {

            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }


        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            try {
                if (responseString != null) {
                    int length = responseString.length();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
