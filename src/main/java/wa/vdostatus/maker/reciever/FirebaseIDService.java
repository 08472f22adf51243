package wa.vdostatus.maker.reciever;

import android.util.Log;

import c.d.a.a.a_2;
import c.d.a.a.c_2;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.net.MalformedURLException;
import java.net.URL;

import wa.vdostatus.maker.k.RequestBuilder;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private  String serverUrl = "http://statusvideo.example/webservice/webservice.php";
    private  String responseFormat = "json";


    /**
     * The Application's current Instance ID token is no longer valid
     * and thus a new one must be requested.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.b().c();
        Log.e("FirebaseIDService", "Refreshed token: " + refreshedToken);

        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String refreshedToken) {
        a_2 httpClient = new a_2 ();
        httpClient.h(60*1000);
        URL serviceUrl = null;
        try {
            serviceUrl = new URL(serverUrl);
            String body = "{\"name\":\""+ "add_token"+"\",\"token\":\""+ refreshedToken+ "\"}";
            String jsonData = RequestBuilder.build(responseFormat, body);
            httpClient.d(getApplicationContext(), serviceUrl.toString(), jsonData, new TokenResponseHandler());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    private class TokenResponseHandler extends c_2 {
        @Override
        public void f(Throwable throwable, String s) {

            super.f(throwable, s);
            Log.e("error", "error:" + throwable.getMessage());
        }

        @Override
        public void g() {

            super.g();
        }

        @Override
        public void i() {
            super.i();
        }


        @Override
        public void l(String responseString) {
            super.l(responseString);
            try {
                if (responseString != null) {
                    int lenght = responseString.length();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
