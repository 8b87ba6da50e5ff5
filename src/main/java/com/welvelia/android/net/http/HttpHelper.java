/*
 * Network helpers that call an XML-RPC credential service, probe web reachability, check for a
 * redirect and report whether a network link is up. Responses are read whole into text, stripped
 * of carriage returns, newlines and spaces, and then searched with extractBetween for fixed
 * markers or compared with an expected string. Each request method closes its stream and
 * disconnects in a finally block. Failures become return values (-1, false or null) rather than
 * exceptions, except inside openConnectionWithRetry.
 */
package com.welvelia.android.net.http;

import android.content.Context;

import com.welvelia.android.http.HttpClient;
import com.welvelia.android.tools.net.ConnectivityHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe d'aides aux accès réseau.
 * 
 */
public final class HttpHelper {

	/**
	 * Envoie une requête XML-RPC et récupère le login et le mot de passe retournés.
	 * 
	 * @param client
	 * @param url
	 * @param method
	 * @param token
	 * @param credentials
	 * @param gdsError
	 * @return 0 en cas de succès, le code de faute XML-RPC ou -1 en cas d'erreur
	 */
	public static int sendXmlRpcRequest(HttpClient client, String url, String method, String token, String[] credentials, String[] gdsError) {
		HttpURLConnection connection = null;
		InputStream is = null;
		String fCode, fStr;

		int result = -1;
		// The credentials array must have exactly two slots, for login then password; otherwise -1
		// is returned without writing to gdsError, which callers must size for two entries.
		if (credentials == null || credentials.length != 2) {
			return result;
		}
		try {
			Map<String, String> headers = new HashMap<String, String>();
			StringBuffer req = new StringBuffer();
			String postRequestStr;
			byte[] postRequestBytes;

			req.append("<methodCall>");
			req.append("<methodName>").append(method).append("</methodName>");
			req.append("<params>");
			req.append("<param>");
			req.append("<value>");
			req.append("<struct>");
			req.append("<member>");
			req.append("<name>service_id</name>");
			req.append("<value>");
			req.append("<string>" + token + "</string>");
			req.append("</value>");
			req.append("</member>");
			req.append("</struct>");
			req.append("</value>");
			req.append("</param>");
			req.append("</params>");
			req.append("</methodCall>");
			postRequestStr = req.toString();
			postRequestBytes = postRequestStr.getBytes("UTF-8");
			client.setRequestHeaders(headers);
			connection = client.getConnectionWithBody(url, "text/xml", postRequestBytes, "UTF-8");
			if (connection.getResponseCode() == 200) {
				is = connection.getInputStream();
				if (is != null) {
					String respEncoding = connection.getContentEncoding();
					if (respEncoding == null) {
						respEncoding = "UTF-8";
					}
					String xmlRpcResult = HttpClient.readText(new InputStreamReader(is, respEncoding));
					// Whitespace is removed so the fixed markers below match however the server
					// formatted or indented its XML.
					xmlRpcResult = xmlRpcResult.replaceAll("\r", "");
					xmlRpcResult = xmlRpcResult.replaceAll("\n", "");
					xmlRpcResult = xmlRpcResult.replaceAll(" ", "");
					fCode = extractBetween(xmlRpcResult, "<member><name>faultCode</name><value><int>", "</int></value></member>");
					fStr = extractBetween(xmlRpcResult, "<member><name>faultString</name><value><string>", "</string></value></member>");
					// A fault struct takes precedence: faultCode and faultString go to gdsError
					// and the numeric code is returned, for example a faultCode of 4 returns 4.
					if (fCode == null) { // no error
						// login/password expected
						credentials[0] = extractBetween(xmlRpcResult, "<member><name>login</name><value><string>", "</string></value></member>");
						credentials[1] = extractBetween(xmlRpcResult, "<member><name>password</name><value><string>", "</string></value></member>");
						// extractBetween also gives null for an empty value, so an empty login or
						// password is reported as an error rather than a success.
						if (credentials[0] == null || credentials[1] == null) {
							gdsError[0] = "-1";
							gdsError[1] = "null value";
						} else {
							result = 0;
						}
					} else {
						gdsError[0] = fCode;
						gdsError[1] = fStr;
						// If faultCode is not an integer, parseInt throws, the catch below
						// overwrites gdsError with the exception message and the result stays -1.
						result = Integer.parseInt(fCode);
					}
				} else {
					gdsError[0] = "-1";
					gdsError[1] = "Bad inputstream";
				}
			} else {
				gdsError[0] = "-1";
				gdsError[1] = "Bad HTTP response code: " + connection.getResponseCode();
			}
		} catch (Exception e) {
			gdsError[0] = "-1";
			gdsError[1] = "Exception: " + e.getMessage();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Returns the text between the first start marker and the next end marker, or null if either
	 * marker is missing or nothing lies between them. For "<a>xy</a>" with markers "<a>" and
	 * "</a>", p becomes 3 and q becomes 5, giving "xy"; for "<a></a>", p equals q and null is
	 * returned.
	 */
	private static String extractBetween(String fullText, String start, String end) {
		String result = null;
		int p = fullText.indexOf(start);
		if (p >= 0) {
			p += start.length();
			int q = fullText.indexOf(end, p);
			if (q >= 0 && p < q) {
				result = fullText.substring(p, q);
			}
		}
		return result;
	}

	/**
	 * Obtient une connection sur une URL en GET.
	 * 
	 * @param url
	 * @throws IOException
	 */
	private static HttpURLConnection openConnectionWithRetry(String url) throws IOException {
		HttpURLConnection connection = null;
		// Any URL not beginning with "http" yields null without an attempt.
		if (url != null && url.startsWith("http")) {
			int retry = 3;
			// replace whitespace character to avoid MalformedURLException
			URL _url = new URL(url.replace(" ", "%20"));
			// The post-decrement allows at most three attempts with up to two one-second pauses.
			// On the third attempt retry is already 0, so failures are rethrown and a response
			// code of -1 is returned as is.
			while (retry-- > 0) {
				try {
					connection = (HttpURLConnection) _url.openConnection();
					connection.setConnectTimeout(1000);
					connection.setReadTimeout(5000);
					// Redirects are not followed, so isRedirectedTo can see the 302 status and its
					// Location header.
					connection.setInstanceFollowRedirects(false);
					connection.setRequestMethod("GET");
					connection.setUseCaches(false);
					connection.setDoInput(true);
					connection.setDoOutput(false);
					connection.connect();
					if (connection.getResponseCode() == -1 && retry > 0) {
						connection.disconnect();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
					} else {
						break;
					}
				} catch (UnknownHostException e) {
					if (connection != null) {
						connection.disconnect();
					}
					if (retry > 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							// An interrupted pause ends the retries by rethrowing the original
							// network error.
							throw e;
						}
					} else {
						throw e;
					}
				} catch (SocketException e) {
					if (connection != null) {
						connection.disconnect();
					}
					if (retry > 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							throw e;
						}
					} else {
						throw e;
					}
				} catch (IOException e) {
					if (connection != null) {
						connection.disconnect();
					}
					if (retry > 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							throw e;
						}
					} else {
						throw e;
					}
				}
			}
		}

		return connection;
	}

	/**
	 * Indique si une connexion réseau est disponible.
	 * 
	 * @param context
	 */
	public static boolean hasNetworkConnection(Context context) {
		try {
			// Any exception from the connectivity checks counts as no connection.
			if (ConnectivityHelper.isWifiConnected(context) || ConnectivityHelper.isMobileConnected(context) || ConnectivityHelper.isConnected(context)) {
				return true;
			}
		} catch (Exception th) {
		}
		return false;
	}

	public static boolean checkWebAccess(HttpClient client) {
		// The second probe runs only when the first fails, because || short-circuits.
		return (probeUrl(client, "http://probe1.example/4o.zzz")) || (probeUrl(client, "http://probe2.example/4o.zzz"));
	}

	/**
	 * Contacte une URL et indique si elle contient le resultat attendu.
	 */
	private static boolean probeUrl(HttpClient client, String url) {
		boolean result = false;
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = client.getConnection(url);
			if (con != null && con.getResponseCode() == 200) {
				is = con.getInputStream();
				if (is != null) {
					String respEncodage = con.getContentEncoding();
					String responsePayload = HttpClient.readText(new InputStreamReader(is, respEncodage == null ? "UTF-8" : respEncodage));
					responsePayload = responsePayload.replaceAll("\r", "");
					responsePayload = responsePayload.replaceAll("\n", "");
					responsePayload = responsePayload.replaceAll(" ", "");
					// The payload must equal the expected token ignoring case. Any non-200 status,
					// a null connection or an exception gives false.
					responsePayload = responsePayload.trim();
					result = responsePayload.equalsIgnoreCase("ABCd");
				}
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}

		return result;
	}

	/**
	 * Détecte si l'URL redirige (302) vers une adresse commençant par le préfixe indiqué.
	 * 
	 * @param url
	 * @param prefix
	 */
	public static boolean isRedirectedTo(String url, String prefix) {
		HttpURLConnection con = null;
		boolean result = false;

		// The URL and prefix must both be non-null. Every network error is swallowed and reported
		// as false.
		if (url == null || prefix == null) {
			return result;
		}
		try {
			con = openConnectionWithRetry(url);
			if (con != null) {
				if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) { // = 302
					String finalUrl = con.getHeaderField("Location");
					if (finalUrl != null) {
						result = finalUrl.startsWith(prefix);
					}
				} else {
					con.getResponseCode();
				}
			}
		} catch (Exception e) {
		} finally {

			if (con != null) {
				try {
					// The body stream is opened only so that it can be closed before
					// disconnecting. On a redirect this call may throw, which the empty catch
					// absorbs.
					InputStream is = con.getInputStream();
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
				con.disconnect();
			}
		}
		return result;
	}

}
