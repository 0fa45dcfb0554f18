/*
 * Stand-in for the app's backend web service: one user account held in memory by the stub server.
 */
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class User {

	/** The keys the app's User model reads, in the order they are sent. */
	static final String[] KEYS = { "token", "id", "mobile", "sex", "level", "apply", "nickname",
			"avatar", "avatarbig", "age", "hobby", "url", "cartype", "carnumber" };

	/** What the app gets back as the user object (exactly KEYS). */
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	/** Push registration from device_save: deviceid, devicetype, channelid. */
	final Map<String, String> device = new HashMap<String, String>();
	/** The code of the last successful login; logintype "2" logs in with it again. */
	String lastGoodCode;

	User(String id, String mobile) {
		for (String key : KEYS) {
			fields.put(key, "");
		}
		fields.put("id", id);
		fields.put("mobile", mobile);
		fields.put("level", "0");
		fields.put("apply", "0");
	}

	String get(String key) {
		return fields.get(key);
	}

	void set(String key, String value) {
		fields.put(key, value);
	}
}
