/*
 * Builds an XML init request describing the app, platform, device and stored preferences,
 * optionally with recorded sessions, then gzips and AES-encrypts it, posts it to the init endpoint
 * and parses the XML reply into an InitAppResponse. The constructor captures every identity and
 * preference value once, and the setters adjust alert settings and ntId before a request is sent.
 * performInitApp drives the sequence: buildInitAppXml and writeSessions, then the HTTP exchange,
 * parsing and session cleanup. It records the outcome in initialized, succeeded and config. Field
 * access goes through the private lock object, while performInitApp also synchronizes on the
 * instance itself.
 */
package com.welvelia.android.i.initapp;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Xml;

import com.welvelia.android.i.error.InitException;
import com.welvelia.android.sea.init.data.model.InitAppResponse;
import com.welvelia.android.sea.initapp.service.parser.ConfigParser;
import com.welvelia.android.sea.initapp.data.url.UrlFormats;
import com.welvelia.android.sea.prefs.SeaPreferences;
import com.welvelia.android.analytics.tracking.store.SessionStore;
import com.welvelia.android.identity.AesCipher;
import com.welvelia.android.identity.DeviceIdentity;
import com.welvelia.android.identity.IdentityException;
import com.welvelia.android.tools.net.ConnectivityHelper;
import com.welvelia.android.http.HttpClient;
import com.welvelia.android.util.TimeGzipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public final class InitAppRequest {
	
	private Context context;
	/**
	 * Monitor guarding the fields below; getters and setters take it so values read during a
	 * request stay consistent.
	 */
	private Object lock = new Object();
	
	/**
	 * Set once a 200 response has been parsed, whatever its status; it stops later requests unless
	 * forceNullToken is passed.
	 */
	private boolean initialized;
	private boolean succeeded;
	/**
	 * Parsed server reply; stays null until a 200 response is parsed.
	 */
	private InitAppResponse config;
	
	private String pfName;
	private String appId;
	private String cipherKey;
	private String appVersion;
	private String installTime;
	
	private String pfVersion;
	private String dvName;
	private String dvVersion;
	private String imei;
	private String simCode;
	private String dvId;
	private String userId;
	private String token;
	private String alertSettings;
	private String nokiaGid;
	private String ntId;
	
	// Building a new initapp request (automatically completes with available client informations)
	public InitAppRequest(Context context, String appId, String cipherKey, String appVersion) {
		this(context, "android", appId, cipherKey, appVersion);
	}
	
	/**
	 * Snapshots platform, device and preference values at construction time, so later preference
	 * changes are not seen unless a setter updates the field.
	 */
	private InitAppRequest(Context context, String pfName, String appId, String cipherKey, String appVersion) {
		synchronized (lock) {
			initialized = false;
			succeeded = false;
			config = null;
			
			this.context = context;
			this.appId = appId;
			this.cipherKey = cipherKey;
			this.appVersion = appVersion;
			this.installTime = SeaPreferences.getSessionTimestamp(this.context);
			
			this.pfName = pfName;
			this.pfVersion = Build.VERSION.RELEASE;
			this.dvName = DeviceIdentity.getModel();
			this.dvVersion = DeviceIdentity.getBuildDisplay();
			this.dvId = resolveDeviceId(this.context);
			try {
				this.imei = DeviceIdentity.getTelephonyDeviceId(this.context);
			} catch (IdentityException e) {
				this.imei = null;
			}
			this.simCode = ConnectivityHelper.getSimCode(context);
			
			this.userId = SeaPreferences.getUserId(this.context);
			this.token = SeaPreferences.getToken(this.context);
			this.alertSettings = SeaPreferences.getAlertSettings(this.context);
			this.nokiaGid = SeaPreferences.getAlias(this.context);
			// ntId is only set afterwards through setNtId.
			this.ntId = null;
		}
	}
	
	/**
	 * Prefers the telephony id, then the persistent id, and otherwise keeps the default string. If
	 * loading throws, the identity cache is cleared and loading is retried exactly once. A second
	 * failure silently keeps the default.
	 */
	public static String resolveDeviceId(Context context) {
		String dvId = "generic_error_device_id";
		
    	try {
			DeviceIdentity.DeviceIds ids = DeviceIdentity.loadIds(context);
			if (ids.telephonyId != null) {
				dvId = ids.telephonyId;
			} else if (ids.persistentId != null) {
				dvId = ids.persistentId;
			}
		} catch (IdentityException e) {
			DeviceIdentity.clearCache(context);
			
			try {
				DeviceIdentity.DeviceIds ids = DeviceIdentity.loadIds(context);
				if (ids.telephonyId != null) {
					dvId = ids.telephonyId;
				} else if (ids.persistentId != null) {
					dvId = ids.persistentId;
				}
			} catch (IdentityException e2) {
			}
		}
    	
    	return dvId;
	}
	
	// Build the initapp XML structure
	private String buildInitAppXml(boolean doNothing, boolean buildSession) throws InitException {
		synchronized (lock) {
			String xml = null;
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "initApp");
				serializer.attribute("", "ts", TimeGzipUtil.formatTimestamp(installTime));
				serializer.attribute("", "pfName", pfName);
				serializer.attribute("", "pfV", pfVersion);
				serializer.attribute("", "appId", appId);
				serializer.attribute("", "appV", appVersion);
				serializer.attribute("", "dvName", dvName);
				serializer.attribute("", "dvV", dvVersion);
				serializer.attribute("", "simCode", simCode);
				serializer.attribute("", "dvId", dvId);
				
				// The uptime attribute is really the boot instant: wall-clock time minus time
				// since boot, in GMT, with a literal Z appended. If elapsedRealtime is 3,600,000
				// ms, the value is one hour before now.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
				sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
				serializer.attribute("", "uptime", sdf.format(new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime())));
				
				// Optional attributes are written only when non-null, so absent preferences leave
				// no empty attribute.
				if (this.alertSettings != null) {
					serializer.attribute("", "alertSettings", this.alertSettings);
				}
				if (imei != null) {
					serializer.attribute("", "imei", imei);
				}
				if (this.userId != null) {
					serializer.attribute("", "userId", userId);
				}
				if (this.token != null) {
					serializer.attribute("", "token", token);
				}
				if (this.nokiaGid != null) {
					serializer.attribute("", "x-nokia-gid", nokiaGid);
				}
				if (this.ntId != null) {
					serializer.attribute("", "ntId", ntId);
				}
				if (doNothing) {
					serializer.attribute("", "doNothing", "true");
				}
				
				if (buildSession) {
					writeSessions(serializer);
				}
				
				serializer.endTag("", "initApp");
				serializer.endDocument();
				
				xml = writer.toString();
				
			} catch (IOException e) {
				throw new InitException(e.getMessage());
				
			} catch (Exception e) {
				throw new InitException(e.getMessage());
			
			} finally {
				try {
					writer.close();
				} catch (IOException e) { }
			}
			
			return xml;
		}
	}
    
    /**
     * Emits one session element per stored session and one e child per stored element. A null
     * session list, or a null element list in any session, throws InitException and aborts the
     * whole request body. An empty list yields an empty sessions element.
     */
    private void writeSessions(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException, InitException {
    	ArrayList<SessionStore.Session> ss = SessionStore.loadSessions(context);
    	if (ss != null) {
    		serializer.startTag("", "sessions");
    		for (SessionStore.Session s : ss) {
    			serializer.startTag("", "session");
    			if (s.startTime != null) {
    				// Each session attribute is optional, and its XML name is fixed by the format
    				// the server reads.
    				serializer.attribute("", "ts", TimeGzipUtil.formatTimestamp(s.startTime));
    			}
    			if (s.connectionType != null) {
    				serializer.attribute("", "bearer", s.connectionType);
    			}
    			if (s.wifiName != null) {
    				serializer.attribute("", "ssid", s.wifiName);
    			}
    			if (s.operator != null) {
    				serializer.attribute("", "networkCode", s.operator);
    			}
    			if (s.networkName != null) {
    				serializer.attribute("", "simCode", s.networkName);
    			}
    			if (s.deviceId != null) {
    				serializer.attribute("", "apn", s.deviceId);
    			}
    			if (s.sourceId != null) {
    				serializer.attribute("", "cellId", s.sourceId);
    			}
    			if (s.versionCode != null) {
    				serializer.attribute("", "roaming", s.versionCode);
    			}
    			if (s.campaignId != null) {
    				serializer.attribute("", "location", s.campaignId);
    			}
    			if (s.origin != null) {
    				serializer.attribute("", "trigger", s.origin);
    			}
    			if (s.channel != null) {
    				serializer.attribute("", "download", s.channel);
    			}
    			if (s.segment != null) {
    				serializer.attribute("", "upload", s.segment);
    			}
    			if (s.installId != null) {
    				serializer.attribute("", "alertSettings", s.installId);
    			}
    			
    			ArrayList<SessionStore.Element> es = s.elements;
    			if (es != null) {
    				for (SessionStore.Element e : es) {
    					serializer.startTag("", "e");
    					// type and t are written unconditionally; k and v only when present.
    					serializer.attribute("", "type", e.action);
    					if (e.value != null) {
    						serializer.attribute("", "k", e.value);
    					}
    					if (e.label != null) {
    						serializer.attribute("", "v", e.label);
    					}
    					serializer.attribute("", "t", e.elapsed);
    					serializer.endTag("", "e");
    				}
    			} else {
    				throw new InitException("INIT_APP_V2 : Elements list is null");
    			}
    			
    			serializer.endTag("", "session");
    		}
    		serializer.endTag("", "sessions");
    			
    	} else {
    		throw new InitException("INIT_APP_V2 : Sessions list is null");
    	}
    }
	
	// Getters
	public final InitAppResponse getConfig() {
		synchronized (lock) {
			return config;
		}
	}
	
	public final String getAppId() {
		synchronized (lock) {
			return appId;
		}
	}
	
	public final String getCipherKey() {
		synchronized (lock) {
			return cipherKey;
		}
	}
	
	public final String getAppVersion() {
		synchronized (lock) {
			return appVersion;
		}
	}
	
	public final String getDeviceId() {
		synchronized (lock) {
			return dvId;
		}
	}
	
	// Build the user-agent
	public final String getUserAgent() {
		synchronized (lock) {
			StringBuilder s = new StringBuilder();
			s.append(appId);
			s.append(" - ");
			s.append(appVersion);
			s.append(" - ");
			s.append(dvName);
			s.append(" - ");
			s.append(dvVersion);
			
			return s.toString();
		}
	}
	
	// Alert settings changed
	public final void setAlertSettings(String alertSettings) {
		synchronized (lock) {
			this.alertSettings = alertSettings;
			SeaPreferences.saveAlertSettings(context, alertSettings);
		}
	}
	
	// Sets the ntId; ids starting with "local_" are ignored
	public final void setNtId(String ntId) {
		synchronized (lock) {
			if (ntId == null) {
				this.ntId = null;
			} else if (! ntId.startsWith("local_")) {
				this.ntId = ntId;
			}
		}
	}
	
	// main method, this will request the server side and parse it's response
	public final boolean requestInitApp(HttpClient httpClient, boolean forceNullToken, boolean doNothingSend, boolean doNothingRecv) {
		return performInitApp(httpClient, forceNullToken, doNothingSend, doNothingRecv);
	}
	
	/**
	 * Runs the exchange only when no response has been parsed yet or forceNullToken is set;
	 * otherwise it returns the previous succeeded value. doNothingRecv also selects whether
	 * sessions are sent, and those sessions are cleared only after a successful reply.
	 */
	public final synchronized boolean performInitApp(HttpClient httpClient, boolean forceNullToken, boolean doNothingSend, boolean doNothingRecv) {
		if (! initialized || forceNullToken) {
			InputStream is = null;
			HttpURLConnection rs = null;
			
			// The do/while(false) acts as a block that each catch can leave with break.
			do {
				try {
					String xmlIn = buildInitAppXml(doNothingSend, doNothingRecv);
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("User-agent", getUserAgent());
					
					String initAppUrl = String.format(UrlFormats.get("INITAPP_V2_URI"), getAppId(), getAppVersion());
					headers.put("Content-Encoding", "ciphered-gzip");
					// The body is gzipped and then AES-CBC encrypted with the app cipher key,
					// which the Content-Encoding header above announces.
					byte[] xmlInGzCiph = TimeGzipUtil.gzip(xmlIn);
					byte[] xmlInGzCiphAes = AesCipher.encryptCbc(getCipherKey(), xmlInGzCiph);
					
					// A missing client is replaced by a new one built from the stored context.
					if (httpClient == null) {
						httpClient = new HttpClient(context);
					}
					httpClient.setRequestHeaders(headers);
					rs = httpClient.getConnectionWithPolicy(initAppUrl, "application/octet-stream", xmlInGzCiphAes, "gzip, zip, text/xml", null);
					
					if (rs.getResponseCode() == HttpURLConnection.HTTP_OK) {
						is = rs.getInputStream();
						
						SAXParserFactory spFactory = SAXParserFactory.newInstance(); 
						SAXParser sp = spFactory.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						// The server response needs no external entities
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException e) {
							// parser does not support these features
						}
						ConfigParser xmlHandler = new ConfigParser();
						xr.setContentHandler(xmlHandler);
						
						String encoding = rs.getContentEncoding();
						String type = rs.getContentType();
						InputStreamReader isr;
						
						// gzip is tested before zip because "gzip" also contains "zip". For zip,
						// only the first entry is read. The body is decoded as ISO-8859-1.
						if (encoding != null && encoding.contains("gzip")) {
							GZIPInputStream gis = new GZIPInputStream(is);
							isr = new InputStreamReader(gis, "ISO-8859-1");
							
						} else if (encoding != null && encoding.contains("zip")) {
							ZipInputStream zis = new ZipInputStream(is);
							zis.getNextEntry();
							isr = new InputStreamReader(zis, "ISO-8859-1");
							
						} else {
							isr = new InputStreamReader(is, "ISO-8859-1");
						}
						
						xr.parse(new InputSource(isr));
						
						synchronized (lock) {
							this.config = xmlHandler.getResult();
						}
						
						// A gid header in the response replaces the stored alias and is persisted
						// for later requests.
						String nokiaGid = rs.getHeaderField("x-nokia-gid");
						if (nokiaGid != null) {
							synchronized (lock) {
								this.nokiaGid = nokiaGid;
								SeaPreferences.saveAlias(context, nokiaGid);
							}
						}
						
						// A null status value means success. Any status value means failure, and
						// "-1" (trimmed, case-insensitive) also discards the stored sessions and
						// elements.
						if (config.status.value != null) {
							if (config.status.value.trim().equalsIgnoreCase("-1")) {
								SessionStore.clearSessions(context);
								SessionStore.clearElements(context);
							}
							
							succeeded = false;
						} else {
							succeeded = true;
							
							// Sessions were sent only when doNothingRecv was true, so they are
							// removed once the server accepts them.
							if (doNothingRecv) {
								SessionStore.clearSessions(context);
								SessionStore.clearElements(context);
							}
						}
						
						// Reached for both success and failure statuses, so a rejected reply still
						// blocks retries without forceNullToken.
						initialized = true;
					} else {
						// A non-200 response leaves initialized false, so the next call tries
						// again.
						succeeded = false;
					}
					
				} catch (IOException e) {
					succeeded = false;
					break;
					
				} catch (SAXException e) {
					succeeded = false;
					break;
					
				} catch (ParserConfigurationException e) {
					succeeded = false;
					break;
					
				} catch (InitException e) {
					succeeded = false;
					break;
					
				} catch (Exception e) {
					succeeded = false;
					break;
					
				} finally {
					// Always closes the stream and disconnects. A close failure turns the result
					// into a failure even after a successful parse.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							succeeded = false;
						}
					}
					if (rs != null) {
						rs.disconnect();
					}
				}
				
			} while (false);
		}
		
		return succeeded;
	}
	
}
