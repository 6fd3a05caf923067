/*
 * Part of the stand-in for the app's web service (see ReplacementServer): the devices registered
 * for push, as MessageApi.sendGCMRegId sends them (GCMIntentService, FCMIntentService).
 */
package server;

import static server.Response.obj;

import java.util.ArrayList;
import java.util.List;

public class PushEndpoints implements ReplacementServer.Area {
	private Store store;

	/** One device's push token and what it told of itself; times counts the sign_in requests for the token. */
	public static class Registration {
		public String token, userIdx, deviceId, apkVer, sdkInt, deviceModel, manufacturer, carrier;
		public int times;
	}

	/** The area's state: the registrations, one per token. */
	public static class Registrations {
		public final List<Registration> list = new ArrayList<>();

		public Registration get(String token) {
			for (Registration registration : list) {
				if (registration.token.equals(token)) return registration;
			}
			return null;
		}
	}

	@Override
	public void register(ReplacementServer server) {
		store = server.store();
		server.on("/web/smart/send_action.do", this::sendAction);
	}

	// action sign_in registers c2dm_reg_id for the device and user (again: updates it), sign_out drops
	// it; result "00" when done, "01" without a token or for an unknown one.
	private void sendAction(Request req, Response res) {
		Registrations registrations = store.area(Registrations.class);
		String token = req.param("c2dm_reg_id");
		Registration registration = registrations.get(token);
		String action = req.param("action");
		if (action.equals("sign_in") && !token.isEmpty()) {
			if (registration == null) registrations.list.add(registration = new Registration());
			registration.token = token;
			registration.userIdx = req.param("user_idx");
			registration.deviceId = req.param("device_id");
			registration.apkVer = req.param("apk_ver");
			registration.sdkInt = req.param("sdk_int");
			registration.deviceModel = req.param("device_model");
			registration.manufacturer = req.param("manufacturer");
			registration.carrier = req.param("carrier");
			registration.times++;
		} else if (action.equals("sign_out") && registration != null) {
			registrations.list.remove(registration);
		} else {
			res.json(obj("result", "01"));
			return;
		}
		res.json(obj("result", "00"));
	}
}
