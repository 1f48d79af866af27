/*
 * Reads a user's id, name, gender and avatar from a JSONObject with opt getters, so missing keys
 * give 0 or an empty string instead of throwing.
 */
package unnamed;

import org.json.JSONObject;

public class UserInfo {
	private String name;
	private int gender;
	private String avatar;
	private int userId;
	
	public UserInfo(JSONObject json)
	{
		userId = json.optInt("userId");
		name = json.optString("name");
		gender = json.optInt("gender");
		avatar = json.optString("avatar");
	}
	
	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

}
