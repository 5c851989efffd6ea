// Stand-in for the GCM client library's GCMRegistrar: with no GCM servers, register() answers at
// once as GCM would, with a REGISTRATION intent carrying a new registration id, sent to this app's
// GCM receiver (which hands it to the app's GCMBaseIntentService.onRegistered).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(context.getPackageName())
				.putExtra("registration_id", "stand-in-" + UUID.randomUUID()));
	}
}
