// Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata.TCAgent), which no registry serves.
// It keeps what it is told in memory and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TCAgent {

	public static String appId, channelId;
	public static final List<String> events = new ArrayList<String>();
	public static int resumed;

	public static void init(Context context, String appId, String channelId) {
		TCAgent.appId = appId;
		TCAgent.channelId = channelId;
	}

	public static void onEvent(Context context, String eventId, String label) {
		events.add(eventId + ":" + label);
	}

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		resumed--;
	}
}
