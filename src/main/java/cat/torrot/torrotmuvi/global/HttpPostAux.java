package cat.torrot.torrotmuvi.global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import timber.log.Timber;

/**
 * Envia una petició POST al servidor i retorna el cos de la resposta.
 */

public class HttpPostAux {

    /**
     * params has the form "name=value"; the value is sent URL-encoded as a form field. Returns
     * "" when the call fails, so callers test length() > 0.
     */
    public String getserverdata(String params, String url) {
        HttpURLConnection conn = null;
        try {
            int eq = params.indexOf('=');
            String body = params.substring(0, eq + 1) + URLEncoder.encode(params.substring(eq + 1), "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            Timber.e("HttpPostAux error -> " + e.getMessage());
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
