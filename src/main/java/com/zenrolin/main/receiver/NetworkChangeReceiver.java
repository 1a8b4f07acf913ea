/*
 * Keeps static listener lists, shared by every receiver instance, and a static lastConnected flag.
 * Each broadcast compares the current state with that flag and notifies only on a change, so
 * repeated broadcasts for the same state are ignored.
 */
package com.zenrolin.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkUtils;

/**
 * Receives CONNECTIVITY_CHANGE (registered in the manifest) and tells the registered listeners
 * when the connection goes and when it comes back; the app is taken to start connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	public interface ConnectedListener {
		void onNetworkConnected();
	}

	public interface DisconnectedListener {
		void onNetworkDisconnected();
	}

	private static final List<ConnectedListener> connectedListeners = new ArrayList<>();
	private static final List<DisconnectedListener> disconnectedListeners = new ArrayList<>();
	/**
	 * Starts true, so the first broadcast while connected notifies no one.
	 */
	private static boolean lastConnected = true;

	public static void addConnectedListener(ConnectedListener listener) {
		// Duplicate registrations are ignored, so a listener is called once per change.
		if (!connectedListeners.contains(listener))
			connectedListeners.add(listener);
	}

	public static void addDisconnectedListener(DisconnectedListener listener) {
		if (!disconnectedListeners.contains(listener))
			disconnectedListeners.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any connection type string other than "Notconnected" counts as connected.
		boolean connected = !NetworkUtils.getConnectionType(context).equals("Notconnected");
		if (connected == lastConnected)
			return;
		lastConnected = connected;
		if (connected) {
			// Iterates over a copy so a listener may register listeners during the callback
			// without a ConcurrentModificationException.
			for (ConnectedListener listener : new ArrayList<>(connectedListeners))
				listener.onNetworkConnected();
		} else {
			for (DisconnectedListener listener : new ArrayList<>(disconnectedListeners))
				listener.onNetworkDisconnected();
		}
	}
}
