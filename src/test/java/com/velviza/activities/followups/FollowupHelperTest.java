/*
 * Checks that a FollowupHelper built right after the per-test reset returns config data and a web
 * layout as JSON, both naming the Follow Up activity, with no other setup needed.
 */
package com.velviza.activities.followups;

import com.velviza.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FollowupHelperTest extends AppTestBase {

	@Test
	public void readsLayoutAndConfigOnFreshStart() throws Exception {
		FollowupHelper helper = new FollowupHelper(app);
		assertEquals("Follow Up", new JSONObject(helper.getConfigData()).getString("activityType"));
		assertEquals("Follow Up", new JSONObject(helper.getObjectWebLayout()).getJSONArray("sections")
				.getJSONObject(0).getString("name"));
	}
}
