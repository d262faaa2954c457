package kr.co.lanleno.dmpcontrol.action;

import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.lanleno.dmpcontrol.PhoneManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <pre>
 * 로그전송 관련 action class
 * </pre>
 * 
 */
public class toLog extends action {

	/**
	 * HTTP 통신 문자열 인코딩
	 */
	private final static String CHARSET = "UTF-8";

	/**
	 * HTTP 연결 타임아웃( 밀리초 단위, 0은 무제한 )
	 */
	private static int CON_TIMEOUT = 0;

	/**
	 * HTTP READ 타임아웃( 밀리초 단위, 0은 무제한 )
	 */
	private static int READ_TIMEOUT = 0;

	/**
	 * LOG용 URL
	 */
	private String mLogUrl;

	/**
	 * <pre>
	 * action내용중 글로벌 adContent가 필요하지 않은 경우( 로그 전송 등 ) 사용하는 새로운 action Generator
	 * 기존 action Generator의 경우 항상 adContent가 필요하므로 toLog의 경우 새로운 Generator를 호출한다.
	 * </pre>
	 * 
	 * @param url
	 *          전송할 URL
	 */
	public toLog(String url) {
		// No adContent is passed, so getContent() returns null here; only mLogUrl is used.
		super(null);
		mLogUrl = url;
	}

	/**
	 * <pre>
	 * Log 전송을 처리하는 doAction
	 * new Thread를 생성해 Log 전송을 처리한다.
	 * </pre>
	 * 
	 * @param v
	 *          action을 실행한 View( 배너 광고 View )
	 */
	@Override
	public void doAction(final View v) {
		// A null or empty URL sends nothing and starts no thread.
		if (!TextUtils.isEmpty(mLogUrl)) {
			PhoneManager.Debug(TAG, String.format("Log url: %s", mLogUrl));
			// Each call starts its own thread. The request is not retried and its result is not
			// reported to the caller.
			new Thread(new Runnable() {

				@Override
				public void run() {
					URL destinationURL = null;
					try {
						// On a malformed URL the trace is printed and nothing is sent.
						destinationURL = new URL(mLogUrl);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					if (destinationURL != null) {
						HttpParams httpParameters = new BasicHttpParams();
						// With a value of 0 the thread waits as long as the server keeps the
						// connection open.
						HttpConnectionParams.setConnectionTimeout(httpParameters, CON_TIMEOUT);
						HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
						HttpProtocolParams.setContentCharset(httpParameters, CHARSET);

						DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

						HttpRequestBase httpRequest = null;
						try {
							httpRequest = new HttpGet(destinationURL.toURI());
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						if (httpRequest != null) {
							try {
								HttpResponse httpResponse = httpclient.execute(httpRequest);
								int nStatus = httpResponse.getStatusLine().getStatusCode();
								// The body is read only for non-200 responses, so it can be
								// logged; a 200 body is never read.
								if (nStatus != HttpStatus.SC_OK) {
									InputStream inputStream = httpResponse.getEntity().getContent();
									String response = generateString(inputStream, CHARSET);
									PhoneManager.Debug(TAG, String.format("Log response[%d]: %s", nStatus,
											response));
								}

							} catch (ClientProtocolException e) {
							} catch (IllegalStateException e) {
							} catch (IOException e) {
							} catch (IllegalArgumentException e) {
							}
						}
						// Releases the client's connections after the request, whether it
						// succeeded or failed.
						httpclient.getConnectionManager().shutdown();
					}
				}
			}).start();
		}
	}

	/**
	 * <pre>
	 * InputStream을 String으로 변환하는 메소드
	 * </pre>
	 * 
	 * @param stream
	 *          converting할 stream
	 * @param charset
	 *          charset
	 * @return convert된 String 값
	 */
	private static String generateString(InputStream stream, String charset) {
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(stream, charset);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset if the named one is not supported.
			reader = new InputStreamReader(stream);
		}

		BufferedReader buffer = new BufferedReader(reader);
		String cur = null;
		StringBuilder sb = new StringBuilder();
		try {
			// readLine drops line breaks, so "a\nb" comes back as "ab".
			while ((cur = buffer.readLine()) != null) {
				sb.append(cur);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The stream passed in is closed here, so callers must not reuse it.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * action TAG ( 디버깅용 )
	 */
	protected static final String TAG = "toLog";
}
