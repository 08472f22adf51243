package wa.vdostatus.maker.network;

import com.loopj.android.http.RequestParams;

/**
 * Builds the body of a web-service request: one form field, named after the format, holding the
 * request. Example: build("json", "{\"name\":\"sur_ringtones\"}") posts json={"name":"sur_ringtones"}.
 */
public class RequestBuilder {

    public static RequestParams build(String format, String body) {
        RequestParams params = new RequestParams();
        params.put(format, body);
        return params;
    }
}
