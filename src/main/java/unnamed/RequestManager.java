/*
 * Sends API requests through a pool of five threads and keeps a shared token that counts as valid
 * for 45 minutes after it is set. submitRequest sends at once while the token is fresh; otherwise
 * it queues the request and posts event 152, which fetches a token from account/requestToken
 * unless a fetch is already running. The token reply returns to the single instance as event 150
 * or 151: a non-empty token restarts the clock and flushes the queue, while a failure zeroes
 * tokenTime. ensureInstance must run before any submit, since executor and instance are only
 * created there.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import fentario.h5.CoreApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RequestManager implements CoreEventListener {
	private static String token = "";

	/**
	 * Set while a token fetch is in flight so that event 152 does not start a second one; events
	 * 150 and 151 clear it.
	 */
	private static boolean requesting;
	
	private static ExecutorService executor = null;
	
	private static RequestManager instance = null;
	
	/**
	 * Elapsed realtime at which the token was last accepted; 0 means there is no valid token.
	 */
	private static long tokenTime = 0;

	/**
	 * Besides holding queued requests, this list is the lock for token, tokenTime and the queue.
	 */
	private static ArrayList pending = new ArrayList();
	
	private RequestManager() {
		RequestManager.instance = this;
		// Five core and five maximum threads with an unbounded queue, so at most five calls run at
		// once and the rest wait.
		executor = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
	}
	
	public static void ensureInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
	}
	
	static void submitBody(int requestId, String url, String body, CoreEventListener listener) {
		RequestManager.submitBodyWithTag(requestId, url, body, listener, null);
	}
	
	static void submitBodyWithTag(int requestId, String url, String body, CoreEventListener listener, Object tag) {
		RequestManager.executor.submit(new HttpRequestTask(requestId, url, listener, tag).setBody(CoreUtil.utf8Bytes(body)));
	}
	
	public static void submitRequest(int requestId, RequestData msg, CoreEventListener listener) {
		synchronized (pending) {
			// Example: a token set at elapsed 1,000,000 ms stays fresh until 3,700,000 ms
			// (1,000,000 + 2,700,000); after that, requests are queued.
			if (tokenTime == 0 || SystemClock.elapsedRealtime() - tokenTime > 45 * 60 * 1000) {
				pending.add(new PendingRequest(requestId, msg, listener));
			} else {
				// Type 1 posts the UTF-8 params, type 2 uploads the file whose path is in params,
				// and type 3 posts getBody; any other type returns without a call.
				if (msg.getType() == 1) {
					String params = msg.getParams();
					RequestManager.executor.submit(new HttpRequestTask(requestId, ServerConfig.getApiDomain() + msg.getPath(), listener).setBody(CoreUtil.utf8Bytes(params)));
				} else if (msg.getType() == 2) {
					RequestManager.executor.submit(new HttpRequestTask(requestId, ServerConfig.getApiDomain() + msg.getPath(), listener).setFilePath(msg.getParams()));
				} else if (msg.getType() == 3) {
					RequestManager.executor.submit(new HttpRequestTask(requestId, ServerConfig.getApiDomain() + msg.getPath(), listener).setBody(msg.getBody()));
				}
				return;
			}
			// The event carries a null object, so a fetch starts only if none is running and the
			// token is still expired when it is handled.
			new MessageSender(instance, RequestManager.EVENT_DO_REQUEST).send(null);
		}
	}
	
	public static void setToken(String token) {
		synchronized (pending) {
			RequestManager.token = token;
			RequestManager.tokenTime = SystemClock.elapsedRealtime();
		}
	}
	
	public static void requestToken(boolean forcible) {
		// A forcible call passes 1 as the object, which makes event 152 fetch even while the token
		// is still fresh.
		new MessageSender(instance, RequestManager.EVENT_DO_REQUEST).send((forcible) ? Integer.valueOf(1) : null);
	}
	
	public static String hashWithToken(String params) {
		// The current token is appended to params before hashing, so the result changes whenever
		// the token does.
		return CoreUtil.md5Hex(params + token);
	}

	public static boolean isTokenExpired() {
		synchronized (pending) {
			return (0 == tokenTime || SystemClock.elapsedRealtime() - tokenTime > 45 * 60 * 1000); 
		}
	}
	
	private static final int EVENT_DO_REQUEST = 152;

	@Override
	public void onEvent(int msgType, int arg1, int arg2, Object obj) {
		switch (msgType) {
		case 150:
			// The body has to be read here, because the task closes the stream as soon as onEvent
			// returns.
			byte[] body = ((HttpResponse) obj).readBody();
			int retCode = ((HttpResponse) obj).getStatusCode();
			requesting = false;
			// Statuses 810 and 812 start a device login instead of reading a token.
			if (retCode == 810 || retCode == 812) {
				CoreApp.getInstance().loginWithDevice();
			} else if (body != null && body.length > 0) {
				try {
					// optString yields an empty string when the key is missing, which leads to the
					// branch that zeroes tokenTime.
					token = (new JSONObject(CoreUtil.decodeBytes(body))).optString("token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!CoreUtil.isNullOrEmpty(token)) {
					synchronized (pending) {
						tokenTime = SystemClock.elapsedRealtime();
						// Each queued request is dispatched under the lock with the same type
						// rules as submitRequest, and the list is then emptied so that none is
						// sent twice.
						for (int i = 0; i < pending.size(); i++) {
							PendingRequest req = (PendingRequest) pending.get(i);
							if (req.request.getType() == 1) {
								RequestManager.executor.submit(new HttpRequestTask(req.requestId, ServerConfig.getApiDomain() + req.request.getPath(), req.listener).setBody(CoreUtil.utf8Bytes(req.request.getParams())));
							} else if (req.request.getType() == 2) {
								RequestManager.executor.submit(new HttpRequestTask(req.requestId, ServerConfig.getApiDomain() + req.request.getPath(), req.listener).setFilePath(req.request.getParams()));
							} else if (req.request.getType() == 3) {
								RequestManager.executor.submit(new HttpRequestTask(req.requestId, ServerConfig.getApiDomain() + req.request.getPath(), req.listener).setBody(req.request.getBody()));
							}
						}
						pending.clear();
					}
				} else {
					synchronized (pending) {
						tokenTime = 0;						
					}
				}
			} else {
				// A non-2xx reply other than 810 or 812 has no stream and lands here with body
				// null; tokenTime and the queue stay as they were.
				Logger2.logDebug("AUTH", "IR");
			}
			break;
		case 151:
			synchronized (pending) {
				// A failed fetch marks the token invalid, so the next submit queues its request
				// and triggers a new fetch.
				tokenTime = 0;
			}
			requesting = false;
			Logger2.logDebug("AUTH", ((CancelMessage) obj).getError().getMessage());
			break;
		case RequestManager.EVENT_DO_REQUEST:
			// For a device login with user id 0, the app logs out instead of fetching a token.
			if (AppConfigs.isDeviceLogin() && AppConfigs.getUserId() == 0) {
				CoreApp.getInstance().logoutForWelcome();
				break;
			}
			
			// A fetch needs no fetch already in flight and either a forced call or an expired
			// token; the token is cleared first, so hashWithToken uses no token until a new one
			// arrives.
			if (!requesting && (obj != null || (isTokenExpired()))) {
				RequestManager.token = "";
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("userId").value(AppConfigs.getUserId());
					js.key("pwd").value(CoreUtil.md5Hex(AppConfigs.getAccountId()));
					js.endObject();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requesting = true;
				// Request id 0, and its response comes back to this instance's onEvent.
				RequestManager.executor.submit(new HttpRequestTask(0, ServerConfig.getApiDomain() + "account/requestToken", instance).setBody(CoreUtil.utf8Bytes(js.toString())));
			}
			break;
		default:
			break;
		}
	}
}
