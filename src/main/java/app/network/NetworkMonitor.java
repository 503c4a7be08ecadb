/*
 * Tracks networks that have internet capability and are not VPNs, using a ConnectivityManager
 * callback, and turns each into a snapshot of its addresses, DNS servers, interface, capabilities
 * and, when phone-state permission was granted, its carrier and radio type. Snapshots are kept in
 * a map keyed by Network. onAvailable and onLinkPropertiesChanged rebuild an entry through
 * notifyNetworkChange, which notifies listeners only when the described text changes, and onLost
 * removes the entry and reports the loss. Listeners sit in a concurrent map used as a set, holding
 * one per concrete class. applyGlobalDns separately picks DNS servers from settings or from a
 * non-VPN network and passes them to Zalvatro.setGlobalDns.
 */
package app.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.evnoren.syna.data.SettingsStore;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import me.weishu.reflection.Reflection;

import zalvatro.Zalvatro;

import ads.AppLog;

// Real-time network analysis
public final class NetworkMonitor {
	/**
	 * Used as a concurrent set, since the value is always true. It is iterated from the system
	 * callback thread and from the replay thread started in addListener.
	 */
	public final ConcurrentHashMap<NetworkListener, Boolean> listeners = new ConcurrentHashMap<NetworkListener, Boolean>();
	public final ConnectivityManager connectivityManager;
	/**
	 * Holds only networks whose snapshot could be built. Whether any entry remains is what onLost
	 * reports as connectivity.
	 */
	public final ConcurrentHashMap<Network, NetworkSnapshot> snapshots = new ConcurrentHashMap<Network, NetworkSnapshot>();
	/**
	 * Stays null without READ_PHONE_STATE, and snapshots then leave operatorName and networkType
	 * null.
	 */
	public TelephonyManager telephonyManager;

	public static NetworkMonitor instance;

	/**
	 * Lazy and unsynchronized, so only the first caller's context is used and later contexts are
	 * ignored.
	 */
	public static NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor(context);
		}
		return instance;
	}

	public static final class NetworkSnapshot {
		public final String addresses;

		public final String dnsServers;
		public final String interfaceName;
		public final NetworkCapabilities capabilities;

		public String operatorName;
		public String networkType;

		/**
		 * Throws when link properties are missing or list no addresses, so notifyNetworkChange
		 * skips the network and it never enters the snapshot map.
		 */
		public NetworkSnapshot(ConnectivityManager connectivityManager, Network network, TelephonyManager tm) throws Exception {
			LinkProperties properties = connectivityManager.getLinkProperties(network);
			if (properties == null) {
				throw new Exception("Unable to get link properties");
			}
			if (properties.getLinkAddresses().isEmpty()) {
				throw new Exception("link address is empty");
			}

			// addresses of this interface
			List<LinkAddress> addressList = properties.getLinkAddresses();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < addressList.size(); i++) {
				InetAddress inetAddress = addressList.get(i).getAddress();
				if (!inetAddress.isLinkLocalAddress()) {
					if (builder.length() > 0) {
						builder.append(", ");
					}
					builder.append(inetAddress.getHostAddress());
				}
			}
			// Null when every address was link-local, and describe then prints "n/a".
			addresses = TextUtils.isEmpty(builder.toString()) ? null : builder.toString();

			// dns servers of this interface
			dnsServers = formatDnsServers(properties);

			// interface name
			interfaceName = properties.getInterfaceName();

			// network capabilities
			capabilities = connectivityManager.getNetworkCapabilities(network);

			if (tm != null) {
				// On API 24 and later it switches to the default data subscription, so operator
				// and type reflect the data SIM; if that fails, the original manager is kept.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						tm = tm.createForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId());
					}
					catch (Exception e) {
						// ignore
					}
				}

				// Each telephony read is guarded separately, so one failure still leaves the other
				// field set.
				try {
					operatorName = tm.getSimOperatorName();
				}
				catch (Exception e) {
					// ignored
				}

				try {
					networkType = getNetworkTypeName(tm);
				}
				catch (Exception e) {
					// ignored
				}
			}
		}

		public final String describe() {
			StringBuilder builder = new StringBuilder();
			builder.append("Network up ").append("<b>");
			String transportName = getTransportName(capabilities).toUpperCase();
			builder.append(interfaceName).append(" (").append(transportName);
			// Only cellular networks show the carrier and type, e.g. "rmnet0 (MOBILE Op-4G LTE)".
			// Either part is omitted when null.
			if (transportName.equals("MOBILE")) {
				if (operatorName != null) {
					builder.append(" ").append(operatorName);
				}
				if (networkType != null) {
					builder.append("-").append(networkType);
				}
			}
			builder.append(")").append("</b>");

			builder.append(", address: ");
			if (!TextUtils.isEmpty(addresses)) {
				builder.append(addresses);
			}
			else {
				builder.append("n/a");
			}

			builder.append(", dns: ");
			if (!TextUtils.isEmpty(dnsServers)) {
				builder.append(dnsServers);
			}
			else {
				builder.append("n/a");
			}

			return builder.toString();
		}
	}

	public NetworkMonitor(Context context) {
		// get connectivity manager
		connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// get telephony manager
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			// The service is fetched only when the permission is granted at construction time;
			// later grants are not picked up.
			telephonyManager = (TelephonyManager) context.getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

		// create and init network request
		NetworkRequest request = new NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
				.removeTransportType(NetworkCapabilities.TRANSPORT_VPN).build();

		// Android 11 only: make sure ConnectivityManager holds this app's context
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
			// save context
			Context ctx = context.getApplicationContext();

			// Replaces the field only when it holds a context from another package. Any failure is
			// ignored and callback registration still proceeds.
			try {
				ctx = ctx.getApplicationContext();

				// lift hidden API restrictions so the private field can be reached
				Reflection.unseal(ctx);

				// swap ConnectivityManager#mContext when it belongs to another package
				Field field = connectivityManager.getClass().getDeclaredField("mContext");
				field.setAccessible(true);
				Object mContext = field.get(connectivityManager);
				if ((mContext != null) && (!ctx.getPackageName().equals(((Context) mContext).getPackageName()))) {
					field.set(connectivityManager, ctx);
				}
			}
			catch (Exception e) {
				// ignored
			}// workaround end
		}

		// If registration throws, it falls back to requestNetwork with the same request and
		// callback.
		try {
			connectivityManager.registerNetworkCallback(request, networkCallback);
		}
		catch (Exception e) {
			connectivityManager.requestNetwork(request, networkCallback);
		}
	}

	/**
	 * All methods are empty, so subclasses override only the events they need.
	 */
	public static class NetworkListener {

		public void onStatusMessage(String message) {

		}

		public void onConnectivityChanged(boolean isConnected) {

		}

		public void onWifiStateChanged(boolean isWifiConnected) {

		}

		public void onLinkChanged(LinkProperties linkProperties) {

		}
	}

	/**
	 * Checks transports in a fixed order and returns the first match, so a network with both Wi-Fi
	 * and VPN transports reports "Wi-Fi". Null capabilities give "Unknown".
	 */
	public static String getTransportName(NetworkCapabilities capabilities) {
		if (capabilities == null) {
			return "Unknown";
		}
		else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
			return "Wi-Fi";
		}
		else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			return "Mobile";
		}
		else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
			return "Ethernet";
		}
		else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
			return "Bluetooth";
		}
		else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
			return "VPN";
		}
		else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
			return "LowPAN";
		}
		else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB)) {
			return "USB";
		}
		else {
			return "Unknown";
		}
	}

	public final void addListener(NetworkListener listener) {
		if (listener == null) {
			return;
		}

		// clear old listeners of the same type
		for (NetworkListener registered : listeners.keySet()) {
			if (registered.getClass().equals(listener.getClass())) {
				listeners.remove(registered);
			}
		}

		// Replays the current snapshots on a new thread, sending onConnectivityChanged(true) and
		// then the status text for each one. With no snapshots the listener gets nothing here. The
		// listener is put into the map after this thread starts, so live callbacks may interleave
		// with the replay.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// dump network snapshot
				for (NetworkSnapshot snapshot : snapshots.values()) {
					listener.onConnectivityChanged(true);
					// callback
					listener.onStatusMessage(snapshot.describe());
				}
			}
		}).start();

		// add new listener
		listeners.put(listener, true);
	}

	public static void notifyNetworkChange(NetworkMonitor monitor, Network network) {
		NetworkSnapshot snapshot;
		try {
			snapshot = new NetworkSnapshot(monitor.connectivityManager, network, monitor.telephonyManager);
		}
		catch (Exception e) {
			return;
		}

		// replace network snapshot
		NetworkSnapshot old = monitor.snapshots.remove(network);
		monitor.snapshots.put(network, snapshot);

		// compare and push callback
		if (old == null || !old.describe().equals(snapshot.describe())) {
			for (NetworkListener registered : monitor.listeners.keySet()) {
				registered.onConnectivityChanged(true);
			}

			String status = snapshot.describe();
			for (NetworkListener registered : monitor.listeners.keySet()) {
				registered.onStatusMessage(status);
			}
		}
	}

	/**
	 * True if any stored snapshot has a Wi-Fi transport; snapshots with null capabilities are
	 * skipped.
	 */
	public final boolean isWifiConnected() {
		for (NetworkSnapshot snapshot : snapshots.values()) {
			if (snapshot.capabilities != null) {
				if (snapshot.capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					return true;
				}
			}
		}
		return false;
	}

	public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(Network network) {
			notifyNetworkChange(NetworkMonitor.this, network);

			// Capabilities are queried fresh rather than taken from the snapshot, so the Wi-Fi
			// state is reported even when the snapshot could not be built.
			NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
			if (capabilities != null) {
				boolean isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
				for (NetworkListener registered : listeners.keySet()) {
					registered.onWifiStateChanged(isWifi);
				}
			}
		}

		@Override
		public void onLost(Network network) {
			// replace network snapshot
			NetworkSnapshot old = snapshots.remove(network);
			if (old != null) {
				String carrierName = old.operatorName;

				StringBuilder builder = new StringBuilder();
				builder.append("Network down ").append("<b>");
				String transportName = getTransportName(old.capabilities).toUpperCase();
				builder.append(old.interfaceName).append(" (").append(transportName);
				if (transportName.equals("MOBILE") && carrierName != null) {
					builder.append(" ").append(carrierName);
				}
				builder.append(")").append("</b>");
				String status = builder.toString();

				for (NetworkListener registered : listeners.keySet()) {
					registered.onStatusMessage(status);
				}
			}

			// Wi-Fi state is recomputed from the remaining snapshots after this network's removal.
			boolean isWifi = isWifiConnected();
			for (NetworkListener registered : listeners.keySet()) {
				registered.onWifiStateChanged(isWifi);
			}

			// dump network snapshot
			NetworkSnapshot last = null;
			// Only checks whether any snapshot remains, so hasNetwork becomes false when the last
			// one is lost.
			for (Map.Entry<Network, NetworkSnapshot> e : snapshots.entrySet()) {
				last = e.getValue();
			}
			final boolean hasNetwork = last != null;

			// callback
			for (NetworkListener registered : listeners.keySet()) {
				registered.onConnectivityChanged(hasNetwork);
			}
		}

		@Override
		public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
			// Listeners get the raw link properties before the snapshot is rebuilt.
			for (NetworkListener registered : listeners.keySet()) {
				registered.onLinkChanged(linkProperties);
			}

			notifyNetworkChange(NetworkMonitor.this, network);
		}
	};

	/**
	 * Filters link-local servers as the address list does. Returns null for null properties or
	 * when nothing remains.
	 */
	public static String formatDnsServers(LinkProperties properties) {
		if (properties == null) {
			return null;
		}
		List<InetAddress> dnsServers = properties.getDnsServers();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < dnsServers.size(); i++) {
			InetAddress dnsAddress = dnsServers.get(i);
			if (dnsAddress.isLinkLocalAddress()) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(dnsAddress.getHostAddress());
		}
		if (TextUtils.isEmpty(builder.toString())) {
			return null;
		}
		else {
			return builder.toString();
		}
	}

	/**
	 * Uses getDataNetworkType on API 24 and later. Any exception returns null, and unmatched codes
	 * return "Unknown".
	 */
	public static String getNetworkTypeName(TelephonyManager tm) {
		int networkType;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				networkType = tm.getDataNetworkType();
			}
			else {
				networkType = tm.getNetworkType();
			}
		}
		catch (Exception e) {
			return null;
		}

		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "3G 1xRTT";
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "2G CDMA";
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "2G EDGE";
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return "EHRPD";
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return "3G EVDO";
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return "3G EVDO A";
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return "3G EVDO B";
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return "2G GPRS";
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return "3G HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return "3G HSPA";
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3G HSPAP";
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return "3G HSUPA";
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "IDEN";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G LTE";
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return "3G UMTS";
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3G TD-SDCMA";
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "IWLAN";
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2G GSM";
			case 19:
				return "4G+ LTE";
			case 20:
				return "5G NR";
			default:
				return "Unknown";
		}
	}

	public final void applyGlobalDns(Context ctx) {
		SettingsStore settings = SettingsStore.getInstance();
		String configuredDns = settings.preferences.getString("dns_primary", "1.1.1.1") + ", "
				+ settings.preferences.getString("dns_secondary", "1.0.0.1");
		// When this preference is on, the configured servers win and network lookup is skipped.
		if (SettingsStore.getInstance().preferences.getBoolean("resolve_outbound_external", false)) {
			AppLog.logFormatted(ctx, "DNS resolution of outbound connection via (%s)", configuredDns);
			Zalvatro.setGlobalDns(configuredDns);
			return;
		}

		Network network = connectivityManager.getActiveNetwork();
		if (network == null) {
			network = connectivityManager.getActiveNetwork();
		}
		NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
		LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
		// A VPN active network's properties are discarded, so DNS comes from a non-VPN network
		// instead.
		if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
			linkProperties = null;
		}
		// Scans for a non-VPN network with internet capability and stops at the first one listing
		// DNS servers. If none lists servers, linkProperties ends as the last candidate's
		// properties, or null, and formatDnsServers returns null.
		if (linkProperties == null) {
			Network[] allNetworks = connectivityManager.getAllNetworks();
			for (Network net : allNetworks) {
				networkCapabilities = connectivityManager.getNetworkCapabilities(net);
				if (networkCapabilities == null) {
					continue;
				}
				else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
					continue;
				}
				if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
					continue;
				}
				linkProperties = connectivityManager.getLinkProperties(net);
				if (linkProperties != null && !linkProperties.getDnsServers().isEmpty()) {
					break;
				}
			}
		}

		// When no non-link-local server is found, the configured servers are applied instead.
		String dns = formatDnsServers(linkProperties);
		if (dns != null) {
			AppLog.logFormatted(ctx, "DNS resolution of outbound connection via (%s)", dns);
			Zalvatro.setGlobalDns(dns);
		}
		else {
			AppLog.writeLog(ctx, "Could not find active network, DNS resolution of outbound proxy may be failed");
			Zalvatro.setGlobalDns(configuredDns);
		}
	}
}
