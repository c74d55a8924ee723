/*
 * Process-wide singleton that binds to the accessory framework service and forwards agent requests
 * over the ISAFrameworkManager binder. getDefaultAdapter creates the instance, binds, and blocks
 * for up to ten seconds until onServiceConnected obtains a connection id and notifies; each
 * calling agent is then recorded, and removing the last one tears the connection down and unbinds.
 * Request methods check the connection before calling and, on RemoteException, call
 * handleFrameworkDeath, which restarts the app's registered services with a framework-died action.
 * Asynchronous answers arrive through ResultReceiver subclasses that turn bundles into callbacks
 * for discovery, incremental peer updates, authentication and connection setup.
 */
package com.samsung.accessory.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.AdapterBridge;
import com.samsung.android.sdk.accessory.FrameworkException;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.ServiceRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SAAdapter {
    
	/**
	 * Created lazily in getDefaultAdapter; it also serves as the monitor that getDefaultAdapter
	 * waits on and onServiceConnected notifies.
	 */
	private static SAAdapter instance;
	/**
	 * Set only when binding succeeded and a non-zero connection id was obtained; request methods
	 * treat null as not connected and return their fallback value.
	 */
	FrameworkConnection frameworkConnection;

	/**
	 * Id from makeFrameworkConnection; 0 means no connection, and getDefaultAdapter waits only
	 * while it is 0.
	 */
	private long frameworkConnectionId = 0;
	private FrameworkInfo frameworkInfo;
	
	/**
	 * Discovery callbacks keyed by provider name plus an encoding suffix; a new discovery for the
	 * same key replaces the earlier callback, and disconnectFramework clears the map.
	 */
	private final Map<String, PeerAgentCallback> peerAgentCallbacks =new HashMap<String, PeerAgentCallback>();
	
	/**
	 * Agents that obtained the adapter; when removeAgent empties this set the framework connection
	 * is ended.
	 */
	private final Set<SAAgent> connectedAgents = new HashSet<SAAgent>();

	private Context context;

	private ServiceConnection serviceConnection;

	static {
		AdapterBridge.instance = new AdapterBridgeImpl();
	}

	private SAAdapter()
	{
		serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name,IBinder service) {
				if (service != null) {
					Log.d("SAAdapter","SERVICE CONNECTED");
					ISAFrameworkManager frameworkService = ISAFrameworkManager.Stub.asInterface(service);
					if (frameworkService != null) {
						try {
							frameworkConnectionId = frameworkService.makeFrameworkConnection(context.getPackageName(),new IncrUpdateReceiver());
							
							frameworkService.registerDeathCallback(new DeathCallback.Stub() {
	
								@Override
								public String getAppName() throws RemoteException {
									return context.getPackageName();
								}
							});
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// If makeFrameworkConnection threw, the id is still 0, no FrameworkConnection
					// is built, and the notify below wakes getDefaultAdapter only to find a null
					// connection and throw.
					if (frameworkConnectionId != 0) {
						frameworkConnection = new FrameworkConnection(frameworkConnectionId,ISAFrameworkManager.Stub.asInterface(service));
					}
					// Notifies whether or not a connection was made, so getDefaultAdapter does not
					// sit out its full ten-second wait on failure.
					synchronized (SAAdapter.instance) {
						SAAdapter.instance.notifyAll();
						Log.i("SAAdapter","onServiceConnected: Just notified");
					}
				}
			}
			public void onServiceDisconnected(ComponentName name) {
				Log.d("SAAdapter","SERVICE DISCONNECTED");
				// Clearing both fields makes request methods return their not-connected results,
				// and the next getDefaultAdapter call binds again because frameworkConnection is
				// null.
				frameworkConnection = null;
				frameworkConnectionId = 0;
				handleFrameworkDeath();
			}
	
		};
	}

	/**
	 * Returns null until getDefaultAdapter has run once.
	 */
	static SAAdapter getInstance()
	{
		return SAAdapter.instance;
	}
	
	
	/**
	 * Class-level synchronization stops concurrent agents from creating two instances or binding
	 * twice; when already connected it only records the agent.
	 */
	static synchronized SAAdapter getDefaultAdapter(SAAgent agent) throws FrameworkException {
		if(SAAdapter.instance == null)
			SAAdapter.instance = new SAAdapter();
		
		if (SAAdapter.instance.frameworkConnection == null) {
			SAAdapter.instance.context = agent.getApplicationContext();
			try {
				// A failure to build FrameworkInfo is reported with the same code 2048 and message
				// as a failed bind.
				instance.frameworkInfo = new FrameworkInfo(agent.getApplicationContext());
			} catch (FrameworkException e) {
				Log.e("SAAdapter", "getDefaultAdapter: Service Connection Failed");
				throw new FrameworkException(2048, "Is the Samsung Accessory Service Framework installed?!");
			}
			synchronized (instance) {
				final boolean serviceConnectionSucceeded = SAAdapter.instance.context.bindService(new Intent(ISAFrameworkManager.class.getName()).setPackage(FrameworkInfo.PACKAGE_NAME), SAAdapter.instance.serviceConnection,Context.BIND_AUTO_CREATE);
				if (!serviceConnectionSucceeded) {
					Log.e("SAAdapter", "getDefaultAdapter: Service Connection Failed");
					throw new FrameworkException(2048, "Is the Samsung Accessory Service Framework installed?!");
				}
				try {
					Log.i("SAAdapter","getDefaultAdapter: About start waiting");
					// onServiceConnected may already have set the id, so it waits only while the
					// id is 0; wait releases the monitor so the callback can enter its
					// synchronized block and notify. After a timeout or failed handshake
					// frameworkConnection is still null and the check below throws.
					if (SAAdapter.instance.frameworkConnectionId == 0) {
						SAAdapter.instance.wait(10000);
					}
				} catch (InterruptedException e) {
					throw new FrameworkException(e);
				}
				if (SAAdapter.instance.frameworkConnection == null){
					throw new FrameworkException(2048, "Unable to bind to Samsung Accessory Service!");
				}
				Log.i("SAAdapter","getDefaultAdapter: Woken up , Service Connected");
			}
		}
		// Set semantics: adding the same agent twice keeps one entry, so a single removeAgent call
		// removes it.
		SAAdapter.instance.connectedAgents.add(agent);
		return SAAdapter.instance;
	}
	
	/**
	 * Used for framework version 2 and later; returns an empty string when not connected or when
	 * the remote call throws.
	 */
	private String registerServiceExt(SAServiceDescriptionV2 desc){
        try {
            if (frameworkConnection != null) {
                return frameworkConnection.getFrameworkManager().registerComponentExt(frameworkConnection.getConnectionId(), desc);
            }
        } catch (RemoteException e) {
            Log.e("SAAdapter", e.getMessage());
            handleFrameworkDeath();
        }
        return "";
	}
	
	/**
	 * Returns the FrameworkInfo built by getDefaultAdapter, which registerService and
	 * CapexReceiver use to pick the protocol version.
	 */
	static FrameworkInfo getFrameworkInfo() {
		return instance.frameworkInfo;
	}
	
	/**
	 * Legacy device list; null when not connected or on failure, which CapexReceiver reports the
	 * same as an empty list.
	 */
	private List<SAAccessory> getSupportedDevices(){
        try {
            if (frameworkConnection != null) {
            	return frameworkConnection.getFrameworkManager().getSupportedDevices(frameworkConnection.getConnectionId());
            }
        } catch (RemoteException e) {
            Log.e("SAAdapter", e.getMessage());
            handleFrameworkDeath();
        }
        return null;
	}
	
	/**
	 * Same as getSupportedDevices but returns SAAccessoryV2 wrappers carrying packet sizes; null
	 * when not connected or on failure.
	 */
	private List<SAAccessoryV2> getSupportedDevicesV2(){
		try {
            if (frameworkConnection != null) {
            	return frameworkConnection.getFrameworkManager().getSupportedDevicesV2(frameworkConnection.getConnectionId());
            }
        } catch (RemoteException e) {
            Log.e("SAAdapter", e.getMessage());
            handleFrameworkDeath();
        }
        return null;
	}
	
	/**
	 * The framework side is torn down first, then the service is unbound and local state reset
	 * even if the remote call failed; returns the framework's answer, or false when not connected
	 * or on failure.
	 */
	private boolean disconnectFramework() {
		boolean rc = false;
		try {
			if (frameworkConnection != null && frameworkConnection.getFrameworkManager() != null) {
				rc = frameworkConnection.getFrameworkManager().tearFrameworkConnection(frameworkConnection.getConnectionId());
			}
		} catch (RemoteException e) {
			Log.e("SAAdapter", e.getMessage());
			handleFrameworkDeath();
		}
		instance.context.unbindService(serviceConnection);		
		instance.frameworkConnection = null;
		peerAgentCallbacks.clear();
		frameworkConnectionId = 0;
		return rc;
	}

	/**
	 * For each service name in this app's registry, starts that service with an explicit intent
	 * carrying the FRAMEWORK_DIED action, addressed by class name within this app's context.
	 */
	private void handleFrameworkDeath() {
		ServiceRegistry registry =  RegistryManager.getInstance().getRegistry(context);
 
		Set<String> set= RegistryManager.getInstance().getServiceNames(registry);
		Iterator<String> iterator = set.iterator();

		while (iterator.hasNext())
		{
			final String serviceName = iterator.next();
			Intent intent = new Intent("com.samsung.accessory.action.FRAMEWORK_DIED");
			intent.setClassName(context, serviceName); 
			context.getApplicationContext().startService(intent);
		}
	}
	
	/**
	 * Framework version 2 or later wraps the description in SAServiceDescriptionV2 and calls
	 * registerComponentExt; earlier versions call registerComponent directly. Either path yields
	 * an empty string when not connected or on failure.
	 */
	final String registerService(SAServiceDescription description) {
		String ret= "";
		// Framework version 2 and later is the NEW Accessory Framework
		if(instance.frameworkInfo.getVersion() >= 2){
            Log.i("SAAdapter", "register('" + description.getName() + "') :  on NEW Accessory Framework");
            SAServiceDescriptionV2 desc = new SAServiceDescriptionV2(description);
            ret = registerServiceExt(desc);
		}else{
			Log.i("SAAdapter", "register('" + description.getName() + "') :  on LEGACY Accessory Framework");
			try {
				if (frameworkConnection != null) {
					ret = frameworkConnection.getFrameworkManager().registerComponent(frameworkConnection.getConnectionId(), description);
				}
			} catch (RemoteException e) {
				Log.e("SAAdapter", e.getMessage());
				handleFrameworkDeath();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the framework's connection id, or null when that id is null or empty, when not
	 * connected, or when the remote call throws.
	 */
	final String respondToConnection(SAPeerAgent requestAgent, String requestID, String serviceID,boolean trustedRelay, List<String> desiredServiceChannelIds,List<ResultReceiver> desiredServiceChannelCallback, ResultReceiver callback) {
		try {
			if (frameworkConnection != null && frameworkConnection.getFrameworkManager() != null) {
				String id = getConnection().getFrameworkManager().serviceConnectionResponse(getConnection().getConnectionId(), PeerAgentHelper.getInstance().convert(requestAgent), requestID, serviceID,trustedRelay,desiredServiceChannelIds,desiredServiceChannelCallback, callback);
				if( null != id && id.length() != 0){
					return id;
				}else {
					Log.e("SAAdapter", "Connection failed for local key:"+requestID +" Remote Key:"+serviceID +"for device:"+PeerAgentHelper.getInstance().convert(requestAgent));
					return null;
				}
			}
		} catch (RemoteException e) {
			Log.e("SAAdapter", e.getMessage());
			handleFrameworkDeath();
		}
		return null;
	}
	
	/**
	 * Synchronized so map updates and requests from different threads do not interleave. A null
	 * description or no connection answers the callback at once with 2048 and an empty list and
	 * sends nothing; otherwise the result arrives later in CapexReceiver.
	 */
	final synchronized void exchangeCapabilities(SAServiceDescription desired,PeerAgentCallback callback) {
		Log.d("SAAdapter", "in getListOfPeerAgents()");
		if (desired == null || frameworkConnection == null) {
			callback.onDiscoveryResult(2048 , new ArrayList<SAPeerAgent>());
			return;
		}
		String profileID = desired.getProviderName();
		
		// The callback key is the provider name plus a suffix derived from the encoding, so incremental updates can find it
		
		if(desired.getEncoding() == 1){
			profileID = profileID + "_0";
		}else{
			profileID = profileID + "_1";
		}
		
		if(peerAgentCallbacks.containsKey(profileID)){
			peerAgentCallbacks.remove(profileID);
		}
		peerAgentCallbacks.put(profileID, callback);
		Log.d("SAAdapter", "Desired: " + desired.getServiceType() + desired.getProviderName());
		ResultReceiver receiver= new CapexReceiver(desired,callback);
		try {
			frameworkConnection.getFrameworkManager().initiateCapabilityExchange(frameworkConnection.getConnectionId(), desired, -1,receiver);
		} catch (RemoteException e) {
			Log.e("SAAdapter", e.getMessage());
			handleFrameworkDeath();
		}
	}
	
	
	/**
	 * The result arrives in PeerAuthenticationReceiver; when not connected nothing is sent and the
	 * callback is never invoked.
	 */
	final void requestPeerAuthentication(SAPeerAgent peerAgent, String message1, String message2,AuthenticationCallback callback) {
		Log.d("SAAdapter", "requestPeerAuthentication()");

		try {

			ResultReceiver receiver = new PeerAuthenticationReceiver(
					peerAgent, callback);

			if (instance != null && frameworkConnection != null
					&& frameworkConnection.getFrameworkManager() != null) {

				instance.frameworkConnection.getFrameworkManager()
						.sendAppAuthenticateRequest(
								instance.frameworkConnection.getConnectionId(),
								peerAgent.getPeerId(), message1, message2,
								peerAgent.getAccessoryId(), receiver);
			}
		} catch (RemoteException e) {
			Log.e("SAAdapter", e.getMessage());
			handleFrameworkDeath();
		}
	}
	
	/**
	 * A true return only means the request was accepted; the resulting connection id reaches
	 * connCallback later through ConnectionReceiver. Returns false when not connected or on
	 * failure.
	 */
	final boolean createServiceConnection(SAAccessory accessory, String requestId,
			String serviceId, List<String> desiredServiceChannelIds,List<ResultReceiver> desiredServiceChannelCallback, 
			ResultReceiver callback,ConnectionCallback connCallback) {
		try {
			ConnectionReceiver receiverResp = new ConnectionReceiver(connCallback);
			if (frameworkConnection != null && frameworkConnection.getFrameworkManager() != null) {
				return getConnection().getFrameworkManager().createServiceConnection(getConnection().getConnectionId(), accessory.getId(), requestId, serviceId, receiverResp,desiredServiceChannelIds,desiredServiceChannelCallback, callback);
			}
		} catch (RemoteException e) {
			Log.e("SAAdapter", e.getMessage());
			handleFrameworkDeath();
		}
		return false;
	}

	/**
	 * Returns false when not connected or when the remote call throws.
	 */
	final boolean closeServiceConnection(String connectionId) {
		if (instance != null
				&& frameworkConnection != null
				&& frameworkConnection.getFrameworkManager() != null) {
			try {

				return instance.frameworkConnection.getFrameworkManager()
						.closeServiceConnection(
								instance.frameworkConnection.getConnectionId(), connectionId);

			} catch (RemoteException e) {

				Log.e("SAAdapter", e.getMessage());
				handleFrameworkDeath();

			}
		}
		return false;
	}
	

	/**
	 * Unlike the other request methods, failure is surfaced to the caller: a RemoteException is
	 * thrown when not connected and rethrown after handleFrameworkDeath when the call fails.
	 */
	final boolean writeData(String connectionId, long length, byte[] buffer) throws RemoteException {
			if (instance == null || frameworkConnection == null || frameworkConnection.getFrameworkManager() == null) {
				throw new RemoteException("Write Failed." + "Samsung Accessory Framework is not connected/has died.");
			}
			try {
				return instance.frameworkConnection.getFrameworkManager().write(instance.frameworkConnection.getConnectionId(), length, connectionId, buffer);
			} catch (RemoteException e) {
				Log.e("SAAdapter", e.getMessage());
				handleFrameworkDeath();
				throw e;
			}
	}

	/**
	 * Returns 0 both when not connected and when the remote call throws.
	 */
	final int getLastError() {
		try {
			if (frameworkConnection != null && frameworkConnection.getFrameworkManager() != null) {
			return frameworkConnection.getFrameworkManager().getLastError(frameworkConnection.getConnectionId());
			}
		} catch (RemoteException e) {
			Log.e("SAAdapter", e.getMessage());
			handleFrameworkDeath();
		}
		return 0;
	}
	
	/**
	 * Removing an agent not in the set changes nothing; only removal of the last agent ends the
	 * framework connection.
	 */
	final void removeAgent(SAAgent agent){
		synchronized (SAAdapter.instance) {
			if(SAAdapter.instance.connectedAgents.remove(agent)){
				if(SAAdapter.instance.connectedAgents.isEmpty()){
					Log.i("SAAdapter", "Ending Framework connection & unbinding from Accessory Frameowrk");
					disconnectFramework();
				}
			}
		}
	}
	
	/**
	 * Passed to makeFrameworkConnection so the framework can push accessory changes; with a null
	 * handler, ResultReceiver runs onReceiveResult on the delivering binder thread.
	 */
	class IncrUpdateReceiver extends ResultReceiver {

		public IncrUpdateReceiver() {
			super(null);
		}

		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if(resultData != null){
				SAAccessoryV2 accessoryV2 = null;
				SAAccessory accessory = null;

				// The accessory arrives as a marshalled SAAccessoryV2 byte array; the pooled
				// Parcel is rewound to position 0 before reading and recycled in finally even if
				// parsing throws.
				byte[] arr = resultData.getByteArray("android.accessory.device.extra.Accessory");
				if (arr != null) {
					Parcel parcel = null;
					try {
						parcel = Parcel.obtain();
						parcel.unmarshall(arr, 0, arr.length);
						parcel.setDataPosition(0);					
						accessoryV2 = SAAccessoryV2.CREATOR.createFromParcel(parcel);
					
					} finally {
						if (parcel != null) {
							parcel.recycle();
						}
					}
					if (accessoryV2 == null || accessoryV2.getAccessory()==null) {
						Log.i("SAAdapter","Accessory  from framework is null ");
						return;
					}
					
					accessory = accessoryV2.getAccessory();
			
					// Only the first advertised service becomes a peer agent and supplies the
					// callback key.
					SAServiceDescription topElement = accessory.getServices().get(0);

					List<SAPeerAgent> list = new ArrayList<SAPeerAgent>();
					list.add(PeerAgentHelper.getInstance().createPeerAgent(topElement.getPackageName(), accessory,topElement.getId(), topElement.getName(),topElement.getVersion()));

					String profileID = topElement.getProviderName();
					
					if(topElement.getEncoding() == 1)
						profileID = profileID + "_1";
					else
						profileID = profileID + "_0";
					
					// 1 = peer added, 2 = peer removed
					int type = -1;
					// 105 yields type 1 and 106 yields type 2; any other code leaves type at -1,
					// which is still forwarded to the callback.
					switch (resultCode) {
					case 105: {
						type = 1;
						Log.i("SAAdapter","Peer found during Incr Update with profile ID  : "+ topElement.getProviderName());
						
						break;
					}
					case 106: {
						type = 2;
						Log.i("SAAdapter","Peer Lost during Incr Update with profile ID  : "+ topElement.getProviderName());
						break;
					}
				
				}
				// Without a callback registered under this key the update is dropped.
				PeerAgentCallback callback = peerAgentCallbacks.get(profileID);
				if (callback != null) {
					callback.onIncrementalUpdate(type,list);
				}
				}
			}
		}
	}
	
	
	/**
	 * This class is the receiver class to receive a discovery result.
	 * 
	 */
	class CapexReceiver extends ResultReceiver{
		private final PeerAgentCallback listener;
		private final SAServiceDescription description;
		private SAAdapter adapter;


		/**
		 * Keeps the requested description so advertised profiles can be compared against it when
		 * the result arrives.
		 */
		public CapexReceiver(final SAServiceDescription description, final PeerAgentCallback listener) {
			super(null);
			adapter = SAAdapter.this;
			this.description = description;
			this.listener = listener;
		}

		/**
		 * This method is called when a discovery result is received.
		 * 
		 * @param resultCode
		 * @param resultData
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// Only code 102 is handled; a bundle Size of 0 reports 1793 with an empty list without
			// querying devices.
			switch (resultCode) {
			case 102:
				synchronized (this) {
					List<SAPeerAgent> list = new ArrayList<SAPeerAgent>();
					if (resultData.getInt("Size") == 0) {
						listener.onDiscoveryResult(1793, list);
						
						break;
					}

					List<SAAccessory> listOfDevices = null;
					
					// The framework version picks the legacy or V2 device query; V2 entries are
					// unwrapped to their SAAccessory, and a null result from either path ends in
					// 1793.
					if(SAAdapter.getFrameworkInfo().getVersion() < 2){
						listOfDevices = adapter.getSupportedDevices();  
					}else{
						listOfDevices = new ArrayList<SAAccessory>();
						List<SAAccessoryV2> listOfDevicesV2 = adapter.getSupportedDevicesV2();
						if(listOfDevicesV2 != null && !listOfDevicesV2.isEmpty()){
							for (SAAccessoryV2 obj : listOfDevicesV2) {
								listOfDevices.add(obj.getAccessory());
							}
						}
					   
					}
					
					if (listOfDevices != null && !listOfDevices.isEmpty()){
							for (SAAccessory device : listOfDevices) {

								List<SAServiceDescription> services = device.getServices();
							 
								for (SAServiceDescription profile : services) { 
									Log.d("SAAdapter","Advertised: "+ profile.getServiceType() + profile.getProviderName() + 
											" desired: " + description.getServiceType() + description.getProviderName());
									// A profile matches when the service-type bit masks share at
									// least one bit and the trimmed advertised provider name
									// equals the desired one ignoring case; for example types 3
									// and 2 share bit 2. Matching profiles whose encoding equals
									// the desired encoding are skipped.
									if(((profile.getServiceType() & description.getServiceType()) != 0) && profile.getProviderName().trim().equalsIgnoreCase(description.getProviderName())){
										if(profile.getEncoding() == description.getEncoding())
											continue;
										
										Log.v("SAAdapter","Matched a service:"+profile.getName()+"in Attached Device:"+device.getName());
										list.add(PeerAgentHelper.getInstance().createPeerAgent(profile.getPackageName(),device, profile.getId(), profile.getName(),profile.getVersion()));
									}
								}
							}
							// 1794 means devices were found but no profile matched; 0 is sent with
							// the matched peers.
							if(list.size() == 0)
								listener.onDiscoveryResult(1794, list);
							else
								listener.onDiscoveryResult(0, list);
						
						} else {
							listener.onDiscoveryResult(1793, list);
						}
					}
				break;
			default:
				Log.i("SAAdapter", "Unknown result code");
				break;
			}
		}
	}
	

	public interface PeerAgentCallback {
		public void onDiscoveryResult(int result, List<SAPeerAgent> peerAgentList);
		
		public void onIncrementalUpdate(int updateType,List<SAPeerAgent> peerAgent);

	}
	
   /**
    * Static, so it holds no adapter reference and only relays the authentication result to its
    * callback.
    */
   static class PeerAuthenticationReceiver extends ResultReceiver {
		
		private final AuthenticationCallback callback;
		private final SAPeerAgent agent;


		public PeerAuthenticationReceiver(final SAPeerAgent peerAgent,
				final AuthenticationCallback callback) {
			super(null);
			this.agent = peerAgent;
			this.callback = callback;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
	
			
			// getParcelableArray returns Parcelable[], so each element is cast into a new
			// Signature[]; a missing array is passed on as null.
			final Parcelable[] signatures = resultData.getParcelableArray("PEER_AGENT_SIGNATURE");
			if(signatures != null){
				final Signature[] ss = new Signature[signatures.length];
				for(int i = 0; i < signatures.length; i++){
					ss[i] = (Signature)signatures[i];
				}
				callback.onAuthenticationResult(agent, ss);
			}else{
				Log.i("SAAdapter", "PeerAuthenticationReceiver onReceiveResult: Signature array is null.");
				callback.onAuthenticationResult(agent, null);
			}
		}
	}

	public interface AuthenticationCallback {
		public void onAuthenticationResult(SAPeerAgent agent,Signature[] certificate);
	}
	
	 static class ConnectionReceiver extends ResultReceiver {
		private final ConnectionCallback callback; 
		public ConnectionReceiver(ConnectionCallback callback){
			super(null);
			this.callback = callback;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// 100 delivers the connection id from the bundle, 101 delivers null, and other codes
			// are only logged, leaving the callback uncalled.
			switch (resultCode) {
			case 100:{
				String connID =resultData.getString("android.accessory.consumer.ServiceConnectionId");
				Log.i("SAAdapter", "ConnectionID reeived is "+connID);
				synchronized (this) {
					callback.onConnectionResult(connID);
				}
			}
				break;
				
			case 101:{
				Log.i("SAAdapter", "Service Conection Failed");
				synchronized (this) {
					callback.onConnectionResult(null);
				}
			}
				break;
			default:
				Log.i("SAAdapter", "Unknown result code");
				break;
			}
		}
	}
	
	public interface ConnectionCallback{
		public void onConnectionResult(String connectionID);
	}


	/**
	 * Null while unbound or after disconnectFramework or onServiceDisconnected.
	 */
	final FrameworkConnection getConnection() {
		return frameworkConnection;
		
	}

}
