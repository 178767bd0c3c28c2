package cn.fendatia.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * One shared instance holds the cookies and last Location for every request made through it.
 * Cookies accumulate and are never cleared.
 */
public class WebHttpClient {
    private static final int CONNECTION_TIMEOUT = 1000 * 60;
    private static WebHttpClient webHttpClient = null;

    /**
     * Only the creation is synchronized. The cookie list, cookie map and headLaction are plain
     * fields with no locking.
     */
    public static synchronized WebHttpClient getWebHttpClient() {
        if (webHttpClient == null) {
            webHttpClient = new WebHttpClient();
        }
        return webHttpClient;
    }

    private List<String> cookies = new ArrayList<String>();
    private Map<String, String> cookieMap = new HashMap<String, String>();
    private String headLaction = "";

    public String getHeadLaction() {
        return headLaction;
    }

    /**
     * A new client is built per request and the url is unused. No connection or cookie store
     * carries over between calls. Stored cookies are sent only if the caller puts them into the
     * headers.
     */
    private HttpClient getHttpClient(String url) {
        DefaultHttpClient httpClient = new DefaultHttpClient();

        return httpClient;
    }

    /**
     * 模拟浏览器post提交
     */
    public String doPost(String url) throws Exception {
        return this.doPost(url, null, null, "UTF-8");
    }

    /**
     * 模拟浏览器post提交
     */
    public String doPost(String url, Map<String, String> param) throws Exception {
        return this.doPost(url, param, null, "UTF-8");
    }

    /**
     * 模拟浏览器post提交
     */
    public String doPost(String url, Map<String, String> param, Map<String, String> headers) throws Exception {
        return this.doPost(url, param, headers, "UTF-8");
    }

    /**
     * 模拟浏览器post提交
     */
    public String doPost(String url, Map<String, String> param, Map<String, String> headers, String charset) throws Exception {
        System.out.println(url);
        HttpPost httpPost = new HttpPost(url);
        if (headers != null && headers.size() > 0) {

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpClient httpClient = getHttpClient(url);
        HttpParams httpParams = httpClient.getParams();
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (param != null && param.size() > 0) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        HttpResponse response = httpClient.execute(httpPost);
        // These are the request's headers, not the response's.
        Header[] allHeaders = httpPost.getAllHeaders();
        for (Header header : allHeaders) {
            System.out.println(header);
        }
        this.handlerResponseHeaders(response);

        return EntityUtils.toString(response.getEntity(), charset);
    }

    /**
     * 模拟浏览器get提交
     */
    public String doGet(String url) throws Exception {
        return this.doGet(url, null, null, "UTF-8");
    }

    /**
     * 模拟浏览器get提交
     */
    public String doGet(String url, Map<String, String> param) throws Exception {
        return this.doGet(url, param, null, "UTF-8");
    }

    /**
     * 模拟浏览器get提交
     */
    public String doGet(String url, Map<String, String> param, Map<String, String> headers) throws Exception {
        return this.doGet(url, param, headers, "UTF-8");
    }

    /**
     * Names and values are URL-encoded as UTF-8. {a=1, b=2} gives "?a=1&b=2", in HashMap order.
     * readLine drops line breaks, so a multi-line body comes back as one line.
     */
    public String doGet(String url, Map<String, String> param, Map<String, String> headers, String charset) throws Exception {
        String params = "";
        if (param != null && param.size() > 0) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                params += "&" + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
            }
            params = "?" + params.substring(1, params.length());
        }
        url = url + params;

        HttpResponse response = this.doGetResponse(url, param, headers);

        String result = "";
        HttpEntity entity = response.getEntity();
        BufferedReader rd = new BufferedReader(new InputStreamReader(entity.getContent(), charset));
        String tempLine = rd.readLine();
        while (tempLine != null) {
            result += tempLine;
            tempLine = rd.readLine();
        }

        return result;
    }

    private HttpResponse doGetResponse(String url, Map<String, String> param, Map<String, String> headers) throws Exception {
        System.out.println(url);

        HttpGet httpGet = new HttpGet(url);
        if (headers != null && headers.size() > 0) {

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpGet.addHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpClient httpClient = getHttpClient(url);
        HttpParams httpParams = httpClient.getParams();
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);

        HttpResponse response = httpClient.execute(httpGet);
        this.handlerResponseHeaders(response);

        return response;
    }

    /**
     * The url is used as given; param is not appended. The file is created before the entity is
     * checked, so a response without a body leaves an empty file. The copy runs in 1024-byte
     * chunks.
     */
    public void doGetDownLoadFile(String url, Map<String, String> param, Map<String, String> headers, String filePathName) throws Exception {

        HttpResponse response = this.doGetResponse(url, param, headers);
        HttpEntity entity = response.getEntity();
        FileOutputStream output = new FileOutputStream(new java.io.File(filePathName));
        if (entity != null) {
            InputStream instream = entity.getContent();
            try {
                byte[] b = new byte[1024];
                int j = 0;
                while ((j = instream.read(b)) != -1) {
                    output.write(b, 0, j);
                }
                output.flush();
                output.close();
            } catch (IOException ex) {
                throw ex;
            } finally {
                try {
                    instream.close();
                } catch (Exception ignore) {
                }
                output.close();
            }
        }
        output.close();
    }

    /**
     * params must not be null, since its entrySet is iterated. charset only decodes the response.
     */
    public String uploadFile(String url, String name, String path, Map<String, String> params, String charset) throws Exception {
        HttpClient httpClient = getHttpClient(url);
        HttpParams httpParams = httpClient.getParams();
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        File file = new File(path);
        HttpPost post = new HttpPost(url);
        FileBody fileBody = new FileBody(file);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.addPart(name, fileBody);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            StringBody stringBody1 = new StringBody(entry.getValue(), ContentType.create("text/plain", "UTF-8"));
            builder.addPart(entry.getKey(), stringBody1);
        }

        HttpEntity entity = builder.build();
        post.setEntity(entity);
        HttpResponse response = httpClient.execute(post);
        this.handlerResponseHeaders(response);

        return EntityUtils.toString(response.getEntity(), charset);
    }

    /**
     * Location overwrites only when present, so headLaction can hold a value from an earlier
     * response. Only the name=value part before the first ";" is kept. "sid=abc; Path=/" adds
     * "sid=abc" to the list and sid -> abc to the map. A cookie with no "=" goes only to the list,
     * as do set-cookie2 values.
     */
    private void handlerResponseHeaders(HttpResponse response) {
        try {
            Header location = response.getFirstHeader("Location");
            if (location != null) {
                headLaction = location.getValue();
            }

            Header[] headers = response.getHeaders("set-cookie");
            Header[] headers2 = response.getHeaders("set-cookie2");

            for (Header header : headers) {
                String value = header.getValue();
                if (!"".equals(value)) {
                    String[] v = value.split(";");

                    if (v.length > 0) {
                        String cookie = v[0];
                        cookies.add(cookie);
                        int index = cookie.indexOf("=");
                        if (index != -1)
                            cookieMap.put(cookie.substring(0, index), cookie.substring(index + 1));
                    }
                }
            }
            for (Header header : headers2) {
                System.out.println("set-cookie2");
                String value = header.getValue();
                if (!"".equals(value)) {
                    String[] v = value.split(";");

                    if (v.length > 0) {
                        cookies.add(v[0]);
                        System.out.println(v[0]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh map is built on each call. Referer is left out when null.
     */
    public Map<String, String> getBaseHeaders(String host, String referer) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Host", host);
        headers.put("Connection", "keep-alive");
        headers.put("Pragma", "no-cache");
        headers.put("Cache-Control", "no-cache");
        headers.put("Accept", "application/json, text/javascript, */*; q=0.01");
        headers.put("X-Requested-With", "XMLHttpRequest");
        headers.put("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2311.135 Safari/537.36");
        if (referer != null) {
            headers.put("Referer", referer);
        }
        headers.put("Accept-Encoding", "gzip, deflate, sdch");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8");
        return headers;
    }

    /**
     * Each cookie is followed by "; ", e.g. "a=1; b=2; ". Returns "" when there are none.
     */
    public String getCookies() {
        String cookieStr = "";
        for (int i = 0; i < cookies.size(); i++) {
            cookieStr += cookies.get(i) + "; ";
        }
        return cookieStr;
    }

    /**
     * Only set-cookie entries are in the map, and the latest value per name wins.
     */
    public String getCookie(String key) {
        return cookieMap.get(key);
    }
}
