package wifi.direct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dranotia.mobile.print.mobileprintcore.core.wifidirect.WifiBroadcastReceiver;

import app.wifidirect.ConnectionInfoAction;
import app.wifidirect.ConnectAction;
import app.wifidirect.DisconnectAction;
import app.wifidirect.DiscoverPeersAction;
import app.wifidirect.HostInfoAction;
import app.wifidirect.PeerListAction;
import app.wifidirect.WifiDirectAction;
import app.wifidirect.WifiDirectCallback;
import app.wifidirect.WifiDirectError;

@SuppressLint("InlinedApi")
public class WifiConnectionController implements WifiStateListener, WifiDirectCallback
{
	/**
	 * Shared by getInstance; created once and then re-pointed at each new context passed in.
	 */
	private static WifiConnectionController	instance	= null;

	private final int						stateOne	= 1;
	private final int						stateTwo	= 2;

	// Android and WiFi Direct components
	private WifiManager						wifiManager;
	private WifiP2pManager					p2pManager;
	private WifiP2pManager.Channel			channel;
	private WifiP2pInfo						connectionInfo;
	private WifiP2pDevice					thisDevice;
	private IntentFilter					intentFilter;
	private WifiBroadcastReceiver			receiver;
	// Context used for system services and the receiver
	private Context							context;
	// Target device address
	private String							targetDeviceAddress	= null;
	// Handler running the connect timeout
	private Handler							handler;
	// Callback Listener
	private Callback						callback;

	// Currently running action
	private WifiDirectAction				currentAction;
	// Connection Timeout task
	private final Runnable					connectTimeout;

	// Boolean variables
	// Get the Connected status
	private boolean							connected			= false;
	// Device supports P2P
	private boolean							p2pSupported		= false;
	// Suspends disconnecting
	private boolean							suspended			= false;
	// Device has Wifi Feature
	private boolean							hasWifiFeature		= false;

	// General State
	private int								connectState		= 0;
	private int								disconnectReason	= -1;
	private boolean							initialState		= true;
	// WiFi Direct connected state at the last change event
	private boolean							wasConnected		= false;

	/**
	 * Builds the timeout task before initP2p, so connectTimeout is set before any action can start
	 * the timer.
	 */
	public WifiConnectionController(Context c) throws WifiException {
		context = c;
		hasWifiFeature = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_WIFI);
		// Fires 30 seconds after startTimeout unless cancelled; it cancels the pending connect and
		// reports error code 8 for the current action.
		connectTimeout = new Runnable() {
			@Override
			public void run() {
				/*
				 * Cancel connect request and notify
				 * listener that connection wasn't successful.
				 */
				p2pManager.cancelConnect(channel, new ActionListener() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(int reason) {
					}
				});
				String error = "Connect request timed out! ";
				WifiDirectError errorObj = new WifiDirectError(
						8,
						error,
						currentAction
						);
				// Routes through onError so the action is cleared and connectState reset just as
				// for any other failure.
				WifiConnectionController.this.onError(errorObj);
			}
		};

		initP2p();
		registerReceiver(context);
	}

	/**
	 * Get the instance of WifiConnectionController.
	 * Call unregisterReceiver(context) on it when the receiver is no longer needed.
	 */
	public static WifiConnectionController getInstance(Context c)
			throws WifiException


	{
		if (c == null) {
			throw new IllegalArgumentException(
					"No argument supplied. Please pass a context.");
		}
		// The first context builds the instance and registers the receiver; later calls release
		// the old receiver, swap the context, rerun initP2p and register again.
		if (instance == null) {
			instance = new WifiConnectionController(c);
		} else {
			instance.unregisterReceiver(instance.context);
			instance.setContext(c);
			// Rerunning initP2p creates a new channel and receiver, which are registered below.
			instance.initP2p();
			instance.registerReceiver(c);
		}
		return instance;
	}

	private void registerReceiver(Context c) {
		if (c != null && p2pSupported && receiver != null && intentFilter != null) {
			try {
				// From API 33 a registration must say whether the receiver is exported, so the
				// flagged overload is used there.
				if (Build.VERSION.SDK_INT >= 33) {
					c.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
				}
				else {
					c.registerReceiver(receiver, intentFilter);
				}
			}
			catch (Exception e) {

				if (callback != null) {

					callback.onError("Exception caught at registerAsReciever");
				}
			}
		}
	}



	/**
	 * Starts the timeout clock.
	 */
	private void startTimeout() {
		// Stop an existing timeout if present:
		cancelTimeout();

		// A new Handler is bound to the calling thread's looper, so startTimeout has to run on a
		// thread that has one.
		handler = new Handler();
		handler.postDelayed(connectTimeout, 30 * 1000L);
	}

	/**
	 * Cancels the timeout clock.
	 */
	private void cancelTimeout() {
		if (handler != null && connectTimeout != null) {
			handler.removeCallbacks(connectTimeout);
		}
	}

	/**
	 * Called when a WifiDirectAction reports an error.
	 *
	 * @param error The WifiDirectError object with additional info.
	 */
	@Override
	public void onError(WifiDirectError error) {

		WifiDirectAction action = error.getAction();

			// Errors without an action are not passed on and leave the timeout running, but the
			// state below is still reset.
			if (callback != null && action != null) {
				callback.onError(error.getSource());
				cancelTimeout();
			}
			currentAction = null;
			connectState = 0;

	}

	/**
	 * Called when a WifiDirectAction has completed successfully.
	 *
	 * @param action The completed action.
	 */
	@Override
	public void onActionComplete(WifiDirectAction action) {
		WifiDirectAction.ActionType type = action.getActionType();
		switch (type) {
			case REQUEST_PEERS:

				thisDevice = PeerList.getInstance().findDevice(
						this.targetDeviceAddress
						);

				// Moves on to connecting only while a connect is under way, the target is in the
				// peer list and the peer list request is still the current action; later peer
				// lists for the same target are ignored.
				if (connectState != 0 && thisDevice != null &&
						currentAction.getActionType()==WifiDirectAction.ActionType.REQUEST_PEERS) {
					cancelTimeout();
					initialState = false;
					currentAction = new ConnectAction(
							thisDevice, p2pManager, channel, this);
					currentAction.execute();
					// The connect attempt gets its own 30 second timeout, which
					// onConnectionChanged cancels once WIFI_P2P reports connected.
					startTimeout();
				}
				break;

			case REQUEST_CONNECTION_INFO:
				connectionInfo = ((ConnectionInfoAction) action).getInfo();
				break;
			case REQUEST_HOST_INFO:
				HostInfoAction hostInfoAction = (HostInfoAction) action;
				if (callback != null) {
					callback.onHostInfo(hostInfoAction.getHostAddress());
				}
				// Host info ends the connect flow, so the state goes back to idle for the next
				// connect call.
				connectState = 0;
				currentAction = null;
				initialState = true;

				break;
			case DISCONNECT:
				connected = false;
				currentAction = null;

				// Reconnect to the new target device
				if (this.disconnectReason == 1) {
					connect(targetDeviceAddress);

				}

				break;
			case DISCOVER_PEERS:
				Log.d("###", "Discover request Successfull");
				break;
			case CONNECT:
				Log.d("###", "Connect request Successfull");
				break;
		}
	}

	/**
	 * This callback is called when the connected Wifi state has changed.
	 * Only WIFI_P2P network info is handled.
	 */
	@Override
	public void onConnectionChanged(NetworkInfo networkInfo) {
		String type = networkInfo.getTypeName();
		// Only WIFI_P2P events change the connected state; other network types are ignored.
		if (type.equals("WIFI_P2P")) {
			Log.d("###", "onConnectionChangedAction");
			connected = networkInfo.isConnected();

			if (connected && currentAction != null) {
				/*
				  If the pending action is the connect request,
				  go on by requesting the host info.
				 */
				Log.d("###", "WIFI_P2P is connected");
				// Only a pending CONNECT leads on to host info; other pending actions just update
				// the connected flag.
				if (currentAction.getActionType()
						.equals(WifiDirectAction.ActionType.CONNECT)) {
					cancelTimeout();
					currentAction = new HostInfoAction(
							p2pManager,
							channel,
							this
					);

					currentAction.execute();
				}
			} else if (connected) {
				/*
				  Connected without a pending action:
				  get the connectionInfo of this device
				*/
				new ConnectionInfoAction(
						p2pManager,
						channel,
						this
				).execute();
			}

			// Reports a disconnect only on a connected to not connected change, so repeated
			// disconnected events raise one callback.
			if (wasConnected && !networkInfo.isConnected()) {
				if (callback != null) {
					callback.onDisconnected();
				}
			}
			wasConnected = networkInfo.isConnected();
		}
	}

	/**
	 * This callback is called whenever the Wifi module on this device
	 * is toggled on/off.
	 *
	 * @param enabled true if Wifi is on, false if off.
	 */
	@Override
	public void onWifiToggled(boolean enabled) {

	}

	/**
	 * This callback is called whenever the state or attributes of this device
	 * change.
	 * @param device The changed state of this device.
	 */
	@Override
	public void onDeviceChanged(WifiP2pDevice device) {
		int status = device.status;

	}

	/**
	 * This callback is called whenever peers are changed in the network.
	 * While peers are being discovered, the peer list is requested.
	 */
	@Override
	public void onPeersChanged() {
		Log.d("###", "onPeersChangedAction");

		// New peers matter only while discovery is the current action; the peer list request then
		// replaces the discovery timeout with its own.
		if (currentAction != null && currentAction.getActionType()
				.equals(WifiDirectAction.ActionType.DISCOVER_PEERS)) {
			cancelTimeout();
			currentAction = new PeerListAction(
					p2pManager,
					channel,
					this
			);
			currentAction.execute();
			startTimeout();
		}
	}

	/**
	 * Call to stop any currently active WifiDirectAction.
	 */
	public void cancelPendingConnect() {
		// Stops the running action and asks the framework to cancel the connect; both results of
		// that request are ignored.
		WifiDirectAction.stop();
		if (channel != null) {
			p2pManager.cancelConnect(
					channel,
					new ActionListener() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailure(int reason) {
						}
					}
			);
		}
		currentAction = null;
		connectState = 0;
	}

	/**
	 * This is the entrypoint for connecting to a device. The callback onHostInfo
	 * will be called after a successful connection.
	 * If there was already an existing connection by another device, we first
	 * disconnect
	 * from this connection before assuming the requested connection state.
	 * If the connection is already established, the host info is requested
	 * immediately.
	 */
	public void connect(String macAddress) {
		// Non-zero connectState marks a connect as in progress, which onActionComplete checks
		// before connecting to a found peer.
		connectState = stateOne;

		// Make sure the Wifi is on
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}

		boolean sameAddress = false;
		// Addresses are compared ignoring case; with no earlier target any address counts as new.
		if (targetDeviceAddress != null) {
			sameAddress = macAddress.toLowerCase().equals(
					targetDeviceAddress.toLowerCase()
			);
		}

		if (connected && sameAddress) {
			/*
			  We are currently connected fine to this destination.
			  Short circuit and immediately return host info through the same
			  workflow as above.
			 */
			new HostInfoAction(
					p2pManager,
					channel,
					this
			).execute();

		} else {
			targetDeviceAddress = macAddress;
			// When switching targets it disconnects first and reconnects from the DISCONNECT
			// completion, using the target address stored above.
			if (connected) {
				disconnectReason = 1;

				currentAction = new DisconnectAction(
						p2pManager,
						channel,
						this
				);
				currentAction.execute();

				if (callback != null) {
					callback.onDisconnected();
				}
			} else if (currentAction == null) {
				// Start the actual connection process
				startTimeout();

				WifiDirectAction discoverAction = new DiscoverPeersAction(
						p2pManager,
						channel,
						this
				);
				discoverAction.execute();
				currentAction = discoverAction;
			}
		}
	}

	/**
	 * Ends the current connection unless suspended.
	 */
	public void disconnect() {
		// While suspended the call does nothing; WifiDirectHelper clears suspended before calling
		// disconnect.
		if (!suspended) {
			disconnectReason = 2;
			connectionInfo = null;
			targetDeviceAddress = null;
			currentAction = null;
			// Clearing the peer list keeps a later connect from matching a device from this
			// session.
			PeerList.getInstance().setDeviceList(null);
			// A null callback means the end of this disconnect is not passed to onActionComplete,
			// so no reconnect follows.
			new DisconnectAction(
					p2pManager,
					channel,
					null
			).execute();

			if (callback != null) {
				callback.onDisconnected();
			}
		}
	}

	/**
	 * Ends the current connection unless suspended.
	 */
	public void forceDisconnect() {
		if (!suspended) {
			disconnectReason = 2;
			connectionInfo = null;
			targetDeviceAddress = null;
			currentAction = null;
			PeerList.getInstance().setDeviceList(null);
			new DisconnectAction(
					p2pManager,
					channel,
					null
			).execute();

			if (callback != null) {
				callback.onDisconnected();
			}
		}
	}

	/**
	 * This method is the entry point initializing the Wifi P2P components.
	 */
	protected void initP2p() {
		// Without the Wifi feature p2pSupported stays false, wifiManager stays null and receiver
		// registration is skipped.
		if (hasWifiFeature) {
			// Device has Wifi
			wifiManager = (WifiManager) context.getSystemService(
					Context.WIFI_SERVICE
			);

			p2pManager =
					(WifiP2pManager) context.getSystemService(
							Context.WIFI_P2P_SERVICE
					);

			p2pSupported = p2pManager != null && context.getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);

			if (p2pSupported) {
				// Events arrive on the main looper, so the listener callbacks run on the main
				// thread.
				channel = p2pManager.initialize(
						context,
						context.getMainLooper(),
						null
				);

				receiver = new WifiBroadcastReceiver(
						p2pManager,
						channel,
						this
				);

				intentFilter = new IntentFilter();
				intentFilter.addAction(
						WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION
				);
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
				intentFilter.addAction(
						WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
				);
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

			}
		}
	}

	/**
	 * Unregister the BroadcastReceiver.
	 */
	public void unregisterReceiver(Context c) {

		try {
			// Errors are swallowed, so unregistering a receiver that was never registered or was
			// already removed does nothing more.
			if (c != null && p2pSupported && receiver != null) {
				c.unregisterReceiver(receiver);
			}
		}
		catch (Exception e) {
			if (callback != null) {
				Log.d("WifiConnectionCtrlr",
						"Exception caught at unregisterAsReciever");
			}
		}

	}

	/**
	 * Getter for the target device's address.
	 *
	 * @return the address, or null if there is none
	 */
	public String getTargetDeviceAddress() {
		return targetDeviceAddress;
	}

	/**
	 * Getter for the p2pSupported variable.
	 *
	 * @return true if Wifi Direct is supported, false otherwise
	 */
	public boolean isP2pSupported() {
		return p2pSupported;
	}

	/**
	 * Use this to check if there is an active connection at the moment.
	 *
	 * @return true if connected to a network via Wifi Direct,
	 * false if there isn't.
	 */
	public boolean isConnected() {
		return connected;
	}

	public void setSuspended(boolean isSuspended) {
		suspended = isSuspended;
	}

	protected void setContext(Context c) {

		if (c!=null) {
			context = c;
		}
	}

	/**
	 * Set the callback that will be used to inform the client of this library
	 * on the outcome of a connect
	 * request.
	 */
	public void setCallback(Callback cb) {
		// A null callback is ignored, so an existing callback cannot be cleared this way.
		if (cb != null) {
			callback = cb;
		}
	}

	public interface Callback {

		public void onHostInfo(Object hostInfo);

		public void onError(String error);

		public void onDisconnected();
	}


}
