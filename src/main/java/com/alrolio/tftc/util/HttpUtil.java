package com.alrolio.tftc.util;

import com.alrolio.tftc.user.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.SortedMap;

import org.xutils.http.RequestParams;

// Builds the signed xUtils requests of the API and fetches plain pages.
public class HttpUtil {

    /**
     * Every param goes in as a body parameter, followed by sign and api_key (the session token).
     * xUtils moves them to the query for a GET. A file part makes the request multipart.
     */
    public static RequestParams buildSignedRequest(String path, SortedMap<String, String> params) {
        RequestParams requestParams = new RequestParams(ServerConfig.getApiUrl(path)) {
            @Override
            public void addBodyParameter(String name, Object value, String contentType) {
                if (value instanceof File) {
                    setMultipart(true);
                }
                super.addBodyParameter(name, value, contentType);
            }
        };
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        UserSession session = UserSession.getInstance();
        requestParams.addBodyParameter("sign", SignUtils.sign(session.getToken(), session.getUserId(), params, "MD5"));
        requestParams.addBodyParameter("api_key", session.getToken());
        return requestParams;
    }

    public static RequestParams createParams(String path, SortedMap<String, String> params) {
        return buildSignedRequest(path, params);
    }

    // Blocking GET; call it off the main thread.
    public static String fetchString(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
