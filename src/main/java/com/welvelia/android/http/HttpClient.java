package com.welvelia.android.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Librairie HTTP
 */
public final class HttpClient implements HttpConnector {
	protected final Context context;
	protected final WifiManager wifiManager;
	protected final ConnectivityManager connectivityManager;
	protected final TelephonyManager telephonyManager;
	protected boolean wifiEnabled = false;

	protected int connectTimeout = 2000;
	protected int readTimeout = 10000;
	public static boolean carrierHeadersEnabled = false;

	protected String username = null;
	protected String password = null;

	protected String userAgent = null;

	protected Map<String, String> requestHeaders;

	protected HttpURLConnection lastConnection = null;

	protected NetworkPolicy policy;

	public HttpClient(Context ctx) {
		this(ctx, (byte) 0);
	}

	private HttpClient(Context ctx, byte cache) {
		this.context = ctx;
		this.connectTimeout = 2000;
		this.readTimeout = 10000;
		if (context == null) {
			this.wifiManager = null;
			this.connectivityManager = null;
			this.telephonyManager = null;
			this.wifiEnabled = false;
		} else {
			this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
			this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			this.wifiEnabled = this.wifiManager.isWifiEnabled();
		}
		this.policy = new NetworkPolicy();
	}

	public static final String readText(Reader input) {
		String text = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(input, 8192);
			StringBuilder contents = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				contents.append(line).append('\n');
			}
			text = contents.toString();
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return text;
	}

	private final String requestText(String url, String contentType, String body, String charset, NetworkPolicy policy)
			throws AdException {
		String text = null;
		InputStream is = null;
		try {
			HttpURLConnection con = null;
			if (body != null) {
				byte[] requestBody = null;
				try {
					requestBody = body.getBytes(charset);
				} catch (UnsupportedEncodingException e) {
					throw new AdException(1);
				}
				con = getConnectionWithPolicy(url, contentType, requestBody, "gzip,zip", policy);
			} else {
				con = getConnectionWithPolicy(url, null, null, "gzip,zip", policy);
			}
			if (con != null) {
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = con.getInputStream();
					String contentEncoding = con.getContentEncoding();
					Reader stream;
					if ((contentEncoding != null) && (contentEncoding.contains("gzip"))) {
						GZIPInputStream gzis = new GZIPInputStream(is);
						stream = new InputStreamReader(gzis, charset);
					} else if ((contentEncoding != null) && (contentEncoding.contains("zip"))) {
						ZipInputStream zs = new ZipInputStream(is);
						zs.getNextEntry();
						stream = new InputStreamReader(zs, charset);
					} else {
						stream = new InputStreamReader(is, charset);
					}
					try {
						text = readText(stream);
					} catch (NullPointerException nullPointerException) {
					}
				} else {
					throw new AdException(5);
				}
			} else {
				throw new AdException(7);
			}
		} catch (IOException e) {
			throw new AdException(1);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioException) {
				}
			}
		}
		return text;
	}

	private HttpURLConnection openConnection(String url, RequestBody body, String acceptEncoding, String cookieHeader,
			NetworkPolicy policy, int redirectCount) throws AdException {
		if (redirectCount > 10) {
			throw new AdException(6);
		}
		if ((url == null) || (!url.startsWith("http"))) {
			throw new AdException(4);
		}
		DataOutputStream output = null;
		HttpURLConnection result = null;
		int attempts = 5;
		try {
			while (attempts-- > 0) {
				try {
					// null means the network is not in the expected state yet and the attempt waits
					NetworkPolicy activePolicy = (policy != null) ? policy : this.policy;

					if (this.context != null) {
						final NetworkInfo mNetworkInfoMobile = connectivityManager
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						final NetworkInfo mNetworkInfoWifi = connectivityManager
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						final int mobileNetworkType = telephonyManager.getNetworkType();

						if (activePolicy.d()) {
							if (wifiManager.isWifiEnabled()) {
								wifiManager.disconnect();
								wifiManager.setWifiEnabled(false);
							}
							if (mNetworkInfoWifi.isConnectedOrConnecting()) {
								activePolicy = null;
							}
						} else if (activePolicy.a()) {
							if (!wifiManager.isWifiEnabled()) {
								wifiManager.setWifiEnabled(true);
							}
							if (!mNetworkInfoWifi.isConnectedOrConnecting()) {
								wifiManager.reconnect();
							}
							if (mNetworkInfoMobile.isConnectedOrConnecting()) {
								activePolicy = null;
							}
						} else if (activePolicy.b()) {
							if (mNetworkInfoMobile.isAvailable() && (mobileNetworkType != 1)
									&& (mobileNetworkType != 2)) {
								wifiManager.disconnect();
							} else {
								if (!wifiManager.isWifiEnabled()) {
									wifiManager.setWifiEnabled(true);
								}
								if (!mNetworkInfoWifi.isConnectedOrConnecting()) {
									wifiManager.reconnect();
								}
							}
						} else if (activePolicy.e()) {
							if (!wifiManager.isWifiEnabled()) {
								wifiManager.setWifiEnabled(true);
							}
							if (!mNetworkInfoWifi.isConnectedOrConnecting()) {
								wifiManager.reconnect();
							}
						}
						if ((activePolicy != null) && (activePolicy.f()) && (mNetworkInfoMobile.isConnected())
								&& ((mobileNetworkType == 1) || (mobileNetworkType == 2))) {
							activePolicy = null;
						}
					}

					if (activePolicy == null) {
						if (attempts > 0) {
							try {
								Thread.sleep(2000L);
							} catch (InterruptedException interruptedException) {
								throw new AdException(10);
							}
						} else {
							throw new AdException(2);
						}
					} else {
						NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						boolean useSecure = false;
						if (activePolicy.l()) {
							useSecure = true;
						} else if (activePolicy.g()) {
							useSecure = wifiInfo.isConnected();
						}
						URL connectionUrl = null;
						if ((useSecure) && (redirectCount == 0)) {
							String safeUrl = url.replaceFirst("http:", "https:");
							if (activePolicy.h()) {
								if (safeUrl.indexOf('?') >= 0) {
									safeUrl = safeUrl + '&';
								} else {
									safeUrl = safeUrl + '?';
								}
								safeUrl = safeUrl + "login=" + activePolicy.j();
								safeUrl = safeUrl + "&password=" + activePolicy.k();
							}
							connectionUrl = new URL(safeUrl.replace(" ", "%20"));
						} else {
							connectionUrl = new URL(url.replace(" ", "%20"));
						}
						HttpURLConnection con = (HttpURLConnection) connectionUrl.openConnection();
						con.setConnectTimeout(this.connectTimeout);
						con.setReadTimeout(this.readTimeout);
						con.setInstanceFollowRedirects(true);
						if (this.requestHeaders != null) {
							for (String key : this.requestHeaders.keySet()) {
								con.setRequestProperty(key, this.requestHeaders.get(key));
							}
						}
						if (acceptEncoding != null) {
							String existingEnc = con.getRequestProperty("Accept-Encoding");
							if (existingEnc != null) {
								con.setRequestProperty("Accept-Encoding", existingEnc + ',' + acceptEncoding);
							} else {
								con.setRequestProperty("Accept-Encoding", acceptEncoding);
							}
						}
						if (cookieHeader != null) {
							con.setRequestProperty("Cookie", cookieHeader);
						}
						if ((activePolicy.i()) && (this.username != null) && (this.password != null)) {
							String auth = this.username + ':' + this.password;
							String givenAuth = Base64.encode(auth.getBytes());
							con.setRequestProperty("Authorization", "Basic " + givenAuth);
						}
						if (this.userAgent != null) {
							con.setRequestProperty("User-agent", this.userAgent);
						}
						if (carrierHeadersEnabled) {
							con.setRequestProperty("Apn", "sl2sfr");
							con.setRequestProperty("x-up-calling-line-id", "33600000000");
							con.setRequestProperty("x-nokia-bearer", "UMTS");
						}
						if ((body != null) && (body.contentType() != null) && (body.contentLength() > 0L)) {
							con.setRequestMethod("POST");
							con.setRequestProperty("Content-Type", body.contentType());
							con.setRequestProperty("Content-Length", Long.toString(body.contentLength()));
							con.setUseCaches(false);
							con.setDoInput(true);
							con.setDoOutput(true);
							output = new DataOutputStream(con.getOutputStream());
							body.writeTo(output);
							output.flush();
						} else {
							con.setRequestMethod("GET");
							con.setUseCaches(false);
							con.setDoInput(true);
							con.setDoOutput(false);
							con.connect();
						}
						this.lastConnection = con;
						if ((con.getResponseCode() == 301) || (con.getResponseCode() == 302)) {
							String location = con.getHeaderField("Location");
							if (location == null) {
								throw new AdException(5);
							}
							return openConnection(location, body, acceptEncoding, cookieHeader, policy,
									redirectCount + 1);
						}
						if (con.getResponseCode() == -1) {
							throw new IOException("Socket not opened");
						}
						return con;
					}
				} catch (UnknownHostException e) {
					if (attempts > 0) {
						handleRetry(e, true);
					} else {
						handleRetry(e, false);
					}
				} catch (SocketException e) {
					if (attempts > 0) {
						handleRetry(e, true);
					} else {
						handleRetry(e, false);
					}
				} catch (IOException e) {
					if (attempts > 0) {
						handleRetry(e, true);
					} else {
						handleRetry(e, false);
					}
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (Exception exception) {
						}
					}
				}
			}
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception exception) {
				}
			}
		}
		return result;
	}

	private static void handleRetry(IOException e, boolean again) throws AdException {
		if (again) {
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException interruptedException) {
				throw new AdException(10);
			}
		} else {
			throw new AdException(7, e);
		}
	}

	private static byte[] readBytes(InputStream stream, int count) throws IOException {
		byte[] content;
		if (count > 0) {
			content = new byte[count];
			int read;
			int offset = 0;
			do {
				read = stream.read(content, offset, count - offset);
				offset += read;
			} while ((offset < count) && (read >= 0));
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
			byte[] buffer = new byte[65536];
			int length = 0;
			do {
				baos.write(buffer, 0, length);
				length = stream.read(buffer, 0, buffer.length);
			} while (length >= 0);
			baos.flush();
			baos.close();
			content = baos.toByteArray();
		}
		return content;
	}

	private HttpURLConnection connectWithBody(String url, String contentType, byte[] body, String acceptEncoding,
			NetworkPolicy policy) throws AdException {
		return getConnectionWithPolicy(url, contentType, body, acceptEncoding, policy);
	}

	private JSONObject requestJson(String url, String contentType, String body, String charset, NetworkPolicy policy)
			throws AdException {
		JSONObject json = null;
		String text = requestText(url, contentType, body, charset, policy);
		if ((text != null) && (text.length() > 0)) {
			text = text.replaceAll("\r\n", "");
			text = text.replaceAll("\n", "");
			int begin = text.indexOf('{');
			int end = text.lastIndexOf('}');
			if ((begin < 0) || (end < 0) || (end < begin)) {
				throw new AdException(5);
			}
			String jsonText = text.substring(begin, end + 1);
			try {
				json = new JSONObject(jsonText);
			} catch (JSONException e) {
				throw new AdException(5);
			}
		}
		return json;
	}

	private byte[] fetchImageBytes(String url) throws AdException {
		byte[] data = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			HttpURLConnection con = connectWithBody(url, null, null, "identity", new NetworkPolicy());
			if ((con != null)
					&& ((con.getResponseCode() == HttpURLConnection.HTTP_OK) || (con
							.getResponseCode() == HttpURLConnection.HTTP_CREATED))) {
				is = con.getInputStream();
				bis = new BufferedInputStream(is, 8192);
				data = readBytes(is, con.getContentLength());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.outMimeType = con.getContentType();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				if ((opts.outWidth <= 0) && (opts.outHeight <= 0)) {
					data = null;
				}
			}
		} catch (IOException e) {
			throw new AdException(1);
		} catch (OutOfMemoryError e) {
			throw new AdException(1);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException ioException) {
			}
		}
		return data;
	}

	public final String getText(String url, NetworkPolicy policy) throws AdException {
		return requestText(url, "text/plain", null, "UTF-8", policy);
	}

	public final HttpURLConnection getConnection(String url) throws AdException {
		return connectWithBody(url, null, null, null, null);
	}

	public final HttpURLConnection getConnectionWithBody(String url, String contentType, byte[] body,
			String acceptEncoding) throws AdException {
		return connectWithBody(url, contentType, body, acceptEncoding, null);
	}

	public final HttpURLConnection getConnectionWithPolicy(String url, String contentType, byte[] body,
			String acceptEncoding, NetworkPolicy policy) throws AdException {
		RequestBody requestBody = null;
		if ((body != null) && (body.length > 0)) {
			requestBody = new ByteArrayBody(body, contentType);
		}
		return openConnection(url, requestBody, acceptEncoding, null, policy, 0);
	}

	public final JSONObject postJson(String url, JSONObject requestBody, NetworkPolicy policy) throws AdException {
		return requestJson(url, "application/json", requestBody != null ? requestBody.toString() : null, "UTF-8",
				policy);
	}

	public final void setRequestHeaders(Map<String, String> requestHeaders) {
		if (requestHeaders != null) {
			this.requestHeaders = requestHeaders;
		}
	}

	public final Bitmap getBitmap(String url) throws AdException {
		Bitmap bitmap = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			HttpURLConnection con = connectWithBody(url, null, null, "identity", new NetworkPolicy());
			if (con != null) {
				if ((con.getResponseCode() == HttpURLConnection.HTTP_OK)
						|| (con.getResponseCode() == HttpURLConnection.HTTP_CREATED)) {
					is = con.getInputStream();
					bis = new BufferedInputStream(is, 8192);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.outMimeType = con.getContentType();
					int size = con.getContentLength();
					byte[] data = null;
					if (size > 0) {
						data = new byte[size];
						int read;
						int offset = 0;
						do {
							read = bis.read(data, offset, size - offset);
							offset += read;
						} while ((offset < size) && (read >= 0));

						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					} else {
						bitmap = BitmapFactory.decodeStream(new SkippingInputStream(bis), null, opts);
					}
				}
			}
		} catch (IOException e) {
			throw new AdException(1);
		} catch (OutOfMemoryError e) {
			throw new AdException(1);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException ioException) {
			}
		}
		return bitmap;
	}

	public final byte[] getImageBytes(String url) throws AdException {
		return fetchImageBytes(url);
	}

	static final class SkippingInputStream extends FilterInputStream {
		public SkippingInputStream(InputStream in) {
			super(in);
		}

		@Override
		public final long skip(long n) throws IOException {
			long m = 0L;
			while (m < n) {
				long _m = this.in.skip(n - m);
				if (_m == 0L) {
					// skip made no progress: read one byte to detect end of stream
					if (read() < 0) {
						break;
					}
					_m = 1L;
				}
				m += _m;
			}
			return m;
		}
	}
}
