/*
 * Fetches one ad for a slot by HTTP GET and turns the body into an LGUDMPAdElem. requestAd builds
 * a query from the slot, the device and the creative-id lists kept by AdInfoLog. It decodes the
 * body in the charset named by Content-Type, or in UTF-8 when there is none. Each failure returns
 * null. HTTP statuses other than 200, HTML bodies and network exceptions also record an error code
 * in the slot's AdStateManage instance.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.lanleno.dmpcontrol.util.AdInfoLog;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LGUDMPAdRequester {
    private static final String TAG = "LGUDMPAdRequester";

    /**
     * Used only when the caller passes no delivery URL and the system property is not set.
     */
    private static final String DEFAULT_DLY_URL = "https://ads.example/cd/cdNavi/retrieveAdnPortal.dmd";

    /**
     * Sent to the server as the var01 parameter.
     */
    private static final String SDK_VERSION = "3.0.1";
    private static final String CHARSET	 = "UTF-8";

    /**
     * Milliseconds, applied to the connect and socket-read timeouts of each request.
     */
    private static int CON_TIMEOUT = 10000;
    private static int READ_TIMEOUT = 10000;

    public static LGUDMPAdElem requestAd(Context context, String deliveryURL, String slotID, boolean houseAD, String deviceId) {

        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, CON_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpRequestBase		httpRequest	= null;
        HttpResponse httpResponse	= null;
        InputStream in = null;
        String response = "";
        int				nStatus = 0;		// HTTP 상태값

        if(TextUtils.isEmpty(deliveryURL))
        {
        	// The setting dmpcontrol.deliveryURL points views without a URL (the mediation adapter's) at another server
        	deliveryURL	= System.getProperty("dmpcontrol.deliveryURL", DEFAULT_DLY_URL);
        }

        String exCrtvIds = AdInfoLog.getExCrtvIDs(context);
        String priorityIds = AdInfoLog.getPriorityCrtvIDs(context);
        String illegalMaxIds = AdInfoLog.getIllegalMaxID(context, deviceId);
        String illegalOverIds = AdInfoLog.getIllegalOverID(context, deviceId);

        String sParam	= makeParams(context, slotID, houseAD, deviceId, exCrtvIds, priorityIds, illegalMaxIds ,illegalOverIds);

        String mUrl = String.format("%s?%s", deliveryURL, sParam);

        PhoneManager.Debug(TAG, "[LANLENO] deliveryURL: " + mUrl);

        HttpGet get = new HttpGet(mUrl);

        if (get != null) {
            try {
                httpResponse	= httpclient.execute(get);

                // The status is read first, and the body is consumed only when it is 200.
                nStatus	= httpResponse.getStatusLine().getStatusCode();
                // Http 컨텐트의 Charset을 구함
                String charset	= getContentCharSet(httpResponse.getEntity());

                // Charset이 없는 경우
                if (TextUtils.isEmpty(charset)) {
                    charset	= "UTF-8";
                }

                if (nStatus != 200) { // 정상적인 200번 값 ( 200 이외인 값 )


                    // Server codes 300, 310, 320 and 330 map to specific slot errors, and any
                    // other non-200 status maps to AD_UNKNOWN_ERROR.
                    switch (nStatus){

                        case 300:
                            AdStateManage.getInstance(slotID).setError(AdStateManage.AD_SERVER_DB_ERROR);
                            break;

                        case 310:
                            AdStateManage.getInstance(slotID).setError(AdStateManage.AD_NOT_SUPPORT_IMAGE);
                            break;

                        case 320:
                            AdStateManage.getInstance(slotID).setError(AdStateManage.AD_DELIVERY_SERVER_ERROR);

                            break;

                        case 330:
                            AdStateManage.getInstance(slotID).setError(AdStateManage.AD_SLOT_OR_OS_ERROR);

                            break;

                        default:
                            AdStateManage.getInstance(slotID).setError(AdStateManage.AD_UNKNOWN_ERROR);


                            break;
                    }

                } else {

                    in			= httpResponse.getEntity().getContent();
                    long len	= httpResponse.getEntity().getContentLength();
                    int contentLength = (int)len;
                    response	= generateString(in, charset);
                    // An HTML page in place of JSON is recorded as the same database error as
                    // status 300.
                    if(response.indexOf("<html>") >= 0) {
                        response	= "{ \n\"ads\": { \n\"version\": \"3.0\", \n\"resultCode\": \"300\"\n} \n}";
                        AdStateManage.getInstance(slotID).setError(AdStateManage.AD_SERVER_DB_ERROR);

                        return null;
                    }

                    // getContentLength gives a negative value when the length is unknown, so only
                    // an explicit length of 0 stops here.
                    if(contentLength == 0) {
                        PhoneManager.Error(TAG, "The HTTP response is too long.");
                        return null;
                    }
                }

            } catch (ClientProtocolException cpe) { // HTTP Protocol 에러

                // Protocol, response-state and I/O failures all record AD_NETWORK_ERROR and return
                // null.
                PhoneManager.Error(TAG, "Http protocol error occured.", cpe);
                AdStateManage.getInstance(slotID).setError(AdStateManage.AD_NETWORK_ERROR);
                return null;

            } catch (IllegalStateException ise) { // 잘못된 응답일 경우

                PhoneManager.Error(TAG, "Could not get a HTTP response from the " + "server.", ise);
                AdStateManage.getInstance(slotID).setError(AdStateManage.AD_NETWORK_ERROR);
                return null;

            } catch (IOException ioe) { // 네트웍이 불안정한 경우 or 응답을 못받을 경우

                PhoneManager.Error(TAG, "Could not establish a HTTP connection to the " + "server or could not get a response properly from the server.", ioe);
                AdStateManage.getInstance(slotID).setError(AdStateManage.AD_NETWORK_ERROR);
                return null;
            }
        }

        // Shuts down the client's connection manager before the body is parsed.
        if(httpclient != null) {
            httpclient.getConnectionManager().shutdown();
            httpclient = null;
        }

        // Any non-empty body goes to createAdElem. An exception there is logged and gives null,
        // with no slot error set here.
        if (!TextUtils.isEmpty(response)) {
        	LGUDMPAdElem elm = null;
        	
        	try {
				elm = LGUDMPAdElem.createAdElem(slotID, deliveryURL, houseAD, response);
			} catch (Exception e) {
				PhoneManager.Error(TAG, "createAdElem Error", e);
			}
        	return elm;
        } else {

            // A non-200 answer already set its own status above
            if (nStatus == 200) AdStateManage.getInstance(slotID).setError(AdStateManage.AD_UNKNOWN_ERROR);
            return null;
        }
    }

    // 수신된 스트림을 문자열로 변환
    private static String generateString(InputStream stream, String charset) {
        // readLine drops line breaks, so the lines are joined with no separator. For example,
        // "{\n\"ads\"" becomes "{\"ads\"".
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(stream, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            reader = new InputStreamReader(stream);
        }
        BufferedReader buffer = new BufferedReader(reader);
        StringBuilder sb = new StringBuilder();
        try {
            String cur;

            while ((cur = buffer.readLine()) != null) {
                sb.append(cur);
            }
        } catch (IOException e) {
            // A body cut off mid-read is no answer
            sb.setLength(0);
        }

        // The stream is closed whether or not reading succeeded, and a failure to close is
        // ignored.
        try {
            stream.close();
        } catch (IOException e) {
        }

        return sb.toString();
    }

    /**
     * Builds the query as "&key=value" pairs in a fixed order. It sends the version, slot, an
     * empty carrier, model, house flag, empty time signal, OS, device id and the four creative-id
     * lists.
     */
    private static String makeParams(Context context, String slotID, boolean houseAD, String deviceId, String exCrtvId, String priorityId, String illegalMaxId, String illegalOverId) {
        StringBuilder sb = new StringBuilder();

        final String PARAM_VERSION = "var01";
        final String PARAM_SLOTID = "var02";
        final String PARAM_PHONENO = "var03";
        final String PARAM_CARRIER = "var04";
        final String PARAM_MODEL = "var05";
        final String PARAM_IP = "var06";
        final String PARAM_HOUSEAD = "var07";
        final String PARAM_OS = "var08";
        final String PARAM_DEVICEID = "var09";
        final String PARAM_TIMESIGNAL = "var11";
        final String PARAM_EXCRTVID = "var12";
        final String PARAM_PRIORITY_ID = "var13";
        final String PARAM_ILLEGAL_MAXID = "var14";
        final String PARAM_ILLEGAL_OVERID = "var15";

        PhoneManager.getBrand(context);
        String model = PhoneManager.getModel();

        appendParam(sb, PARAM_VERSION, SDK_VERSION);
        appendParam(sb, PARAM_SLOTID, slotID);
        appendParam(sb, PARAM_CARRIER, "");
        appendParam(sb, PARAM_MODEL, TextUtils.isEmpty(model)?"":model);
        // The house-ad flag travels as the text "TRUE" or "FALSE".
        appendParam(sb, PARAM_HOUSEAD, houseAD ? "TRUE" : "FALSE");
        appendParam(sb, PARAM_TIMESIGNAL, ""); // for time signal
        appendParam(sb, PARAM_OS, "Android");
        appendParam(sb, PARAM_DEVICEID, deviceId);
        appendParam(sb, PARAM_EXCRTVID, exCrtvId);
        appendParam(sb, PARAM_PRIORITY_ID, priorityId);
        appendParam(sb, PARAM_ILLEGAL_MAXID, illegalMaxId);
        appendParam(sb, PARAM_ILLEGAL_OVERID, illegalOverId);

        return sb.toString();
    }

    /**
     * A null or empty value yields "&key=". Other values are URL-encoded as UTF-8. For example,
     * slot "a b" becomes "&var02=a+b".
     */
    private static void appendParam(StringBuilder param, String key, String val) {

        try {
            String sEncrypt = "";
            try {
                sEncrypt = val;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(TextUtils.isEmpty(val))
            {
                param.append("&").append(URLEncoder.encode(key, CHARSET)).append("=").append("");
            }else{

                param.append("&").append(URLEncoder.encode(key, CHARSET)).append("=").append(URLEncoder.encode(sEncrypt, CHARSET));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Http컨텐트의 Charset 이름을 얻어낸다.
    private static String getContentCharSet(final HttpEntity entity) throws ParseException {
        // Called before the status check, so a response with no entity throws here.
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {
            // Only the first element of Content-Type is examined. For example, "application/json;
            // charset=euc-kr" gives "euc-kr", and a header with no charset gives null.
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }
}
