/*
 * Sends a form-encoded POST request over HTTPS and returns the response body as a string decoded
 * with the caller's charset. post builds the key=value body, opens the connection, writes the body
 * and reads the whole reply. Its finally block then closes both streams and disconnects. The
 * connection lives in an instance field, so one FormPoster used from several threads at once would
 * share it.
 */
package com.ellelor.communication.cloud.upload;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class FormPoster {

    private HttpsURLConnection connection = null;

    private Context context;

    public FormPoster(Context con) {
        this.context = con;
    }

    /***
     * 发送post请求
     *
     * @param strUrl    请求url
     * @param params    请求参数
     * @param encoding  编码
     * @throws Exception
     */
    public String post(String strUrl, Map<String, String> params, String encoding) throws Exception {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            StringBuffer sb = new StringBuffer();
            // Null or empty params leave the body empty and send Content-Length 0. Only values are
            // URL-encoded; keys go in as given. Example: {a="x y"} with UTF-8 builds "a=x+y&", and
            // the trailing '&' is then removed to give "a=x+y".
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encoding)).append('&');
                }
                sb.deleteCharAt(sb.length() - 1);
            }

            byte[] entity = sb.toString().getBytes();
            URL url = new URL(strUrl);
            // A plain http URL returns a connection that is not an HttpsURLConnection, so this
            // cast throws ClassCastException.
            connection = (HttpsURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
            }

            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(entity.length));

            outputStream = connection.getOutputStream();
            outputStream.write(entity);
            outputStream.flush();

            // For error status codes getInputStream throws IOException, which reaches the caller
            // after the cleanup in finally.
            inputStream = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int length = 0;
            byte[] buffer = new byte[1024];
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.close();

            byte[] urlData = output.toByteArray();
            return new String(urlData, encoding);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
