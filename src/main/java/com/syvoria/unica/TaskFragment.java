/*
 * Retained, viewless holder of connection state that is shared through static fields: the Connect
 * instance, the PanelConfig device data, the connected device id, screen tracking and helper
 * objects that screens such as PanelGeneralFragment read directly. onAttach stores the activity as
 * TaskCallbacks, and onCreate then builds these objects from it, reads code, ip, user and password
 * from the arguments, and fills a map from cloud error codes to message strings.
 * startConnectionThread runs the connection loop on its own thread and waits for setThreadReady
 * before marking it running. connectDevice and disconnectDevice2 move connectionStatus through the
 * connecting, disconnecting and not-connected states, sleeping on the calling thread while they
 * poll.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvoria.proto.CloudRequest;
import com.syvoria.proto.PanelConfig;

import java.io.File;
import java.util.ArrayList;

public class TaskFragment extends Fragment {

	static Connect connection;
	static boolean busyFlag;
	static String deviceModel;
	/**
	 * Both are reset to -1 in onCreate and again by every connectDevice call.
	 */
	static int selectedArea, lastStatus;
	static boolean initDone;
	static String filesDirPath;
	static String tempPath;
	public static String deviceLabel;
	public static int connectedDeviceId;
	/**
	 * imageType, imageFlag, imageIndex and imageCount are filled in by setImageContext.
	 */
	static int imageType, imageFlag, imageIndex, imageCount, registeringDeviceId;
	public static int pendingCount;
	/**
	 * Replaced in onCreate and read directly by other fragments for the current device's settings.
	 */
	static PanelConfig deviceData;
	static String imageName, dialogTitle;
	static Boolean sirenState, maintenanceState; //Attivazione/disattivazione
	static long forceInsTimeout;
	static DeviceEditData sessionManager;
	static SearchCriteria alarmController;
	static Detail cloudClient;

	static boolean upgradeFlag;
	static int retryCount;
	static String pollInterval;
	public static CloudRequest.VideoConfig videoConfig;
	static HomeButton videoMapper;
	static CachedLists settingsStore;
	public static VideoAccountManager cloudRequester;
	static ArrayList<PanelConfig.Image> historyList;
	static ArrayList<String> eventList;
	static ArrayList<String> logList;
	public static Screen lastScreen;
	public static Screen currentScreen;
	static SparseIntArray errorMessageMap;
	static boolean loginFlag;
	static boolean isTablet, autoReconnect;
	/**
	 * Creates a fresh VideoConfig with an empty zone mapping list and an empty master account;
	 * onCreate calls it.
	 */
	public static void initVideoConfig() {

		videoConfig = new CloudRequest.VideoConfig();
		videoConfig.zone_video_mapping_array = new ArrayList<>();
		videoConfig.master_video_account = "";

	}

	/**
	 * Resets the history list and replaces deviceData.image with one holding empty data, then
	 * stores the arguments. imageCount starts at 1 and, for a non-negative index, takes the
	 * attachment count of the first history entry with that index. For example, index -1 keeps 1,
	 * while index 5 matching an entry with imageCount 3 gives 3.
	 */
	static void setImageContext(int imageIndex, int imageType, int imageFlag, String imageName) {
		TaskFragment.historyList = new ArrayList<>();
		TaskFragment.imageCount = 1;
		TaskFragment.imageType = imageType;
		TaskFragment.imageFlag = imageFlag;
		TaskFragment.imageIndex = imageIndex;
		TaskFragment.imageName = imageName;
		TaskFragment.deviceData.image = new PanelConfig.Image();
		TaskFragment.deviceData.image.data = "";
		if (TaskFragment.imageIndex < 0)
			return;

		for (PanelConfig.HistoryEntry entry : TaskFragment.deviceData.history) {
			if (TaskFragment.imageIndex == entry.index) {
				TaskFragment.imageCount = entry.attachment.imageCount;
				break;
			}
		}
	}

	/**
	 * Hold a reference to the parent Activity so we can report the task's
	 * current progress and results. The Android framework will pass us a
	 * reference to the newly created Activity after each configuration change.
	 */
	private TaskCallbacks callbacks;

	/**
	 * Asks the connection to stop, then polls running every 250 ms, blocking the caller. After 20
	 * polls (about 5 s) it interrupts the thread and clears running itself. Otherwise it waits for
	 * setRunning(false), and an InterruptedException only continues the loop.
	 */
	public void stopConnectionThread() {
		if (running) {
			connection.stopThread();
			int j = 0;
			while (running) {
				try {
					Thread.sleep(250);
					if (j < 20) {
						j++;
					} else {
						cThread.interrupt();
						running = false;
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private Thread cThread;

	public void connectDevice(boolean backGroundThreadRun) {
		String s = this.getString(R.string.waitingConnection);
		//Controllo validità User e Password: la lunghezza non può essere maggiore di 31
		if (connection.User.length() > 31) {
			Toast.makeText(getActivity().getApplicationContext(), this.getActivity().getString(R.string.errDisconnFailed), Toast.LENGTH_SHORT).show();
			return;
		}
		if (connection.Passwd.length() > 31) {
			Toast.makeText(getActivity().getApplicationContext(), this.getActivity().getString(R.string.errDisconnFailed), Toast.LENGTH_SHORT).show();
			return;
		}
		if (connection.retryCount > 0) {
			// For example, retryCount 2 produces the reconnect text followed by " 2/5".
			s = this.getString(R.string.waitingReConnection) + " " + connection.retryCount + "/5";
		}
		selectedArea = -1;
		lastStatus = -1;
		setConnectionStatus(ConnectionState.isConnecting);
		if (!backGroundThreadRun) {
			// The progress dialog is shown only for connections started in the foreground.
			callbacks.updateProgress(s, 0, false, callbacks.getDeviceBitmap(connectedDeviceId), dialogTitle);
		}
		// The credentials are re-encoded with jstrToC before resetData and reqConn, so each
		// attempt uses the current User and Passwd.
		connection.UserBB = connection.jstrToC(connection.User);
		connection.PasswdBB = connection.jstrToC(connection.Passwd);
		connection.resetData();
		connection.reqConn();
	}

	/**
	 * Cancels the connect timeout and resets the download state and retry count before handling
	 * the current status. idDev below zero skips closing the cloud tunnel.
	 */
	public void disconnectDevice2(int idDev) {
		int countWait = 0;
		connection.handler.removeCallbacks(connection.connectTimeoutTask);
		callbacks.getMainActivity().configDownloadState = RequestState.NONE;
		connection.retryCount = 0;
		if (getConnectionStatus() == ConnectionState.isConnected || getConnectionStatus() == ConnectionState.isConnecting || getConnectionStatus() == ConnectionState.isConnecting) {
			// Only a connected session sends reqDisconn and polls every 100 ms. After 20 polls
			// (about 2 s) it forces jDisconnect, marks isNotConnected, closes the tunnel and
			// returns early, skipping the handler clear at the end.
			if (getConnectionStatus() != ConnectionState.isConnecting) {
				setConnectionStatus(ConnectionState.isDisconnecting);
				connection.reqDisconn();
				while ((getConnectionStatus() == ConnectionState.isDisconnecting)) {
					try {
						Thread.sleep(100);
						if (countWait < 20) {
							countWait++;
						} else {
							connection.jDisconnect();
							setConnectionStatus(ConnectionState.isNotConnected);
							if (this.callbacks != null && idDev >= 0) {
								callbacks.getMainActivity().closeCloudTunnel(idDev);
							}
							return;
						}
					} catch (InterruptedException e) {
					}
				}
			} else {
				// While still connecting, no disconnect request is sent; the session is dropped
				// straight to isNotConnected.
				setConnectionStatus(ConnectionState.isDisconnecting);
				connection.jDisconnect();
				setConnectionStatus(ConnectionState.isNotConnected);
				if (this.callbacks != null && idDev >= 0) {
					callbacks.getMainActivity().closeCloudTunnel(idDev);
				}
			}
		} else {
			// In any other state, jDisconnect runs without changing connectionStatus.
			connection.jDisconnect();
			if (this.callbacks != null && idDev >= 0) {
				callbacks.getMainActivity().closeCloudTunnel(idDev);
			}
		}
		// Clears every pending callback and message on the connection's handler.
		connection.handler.removeCallbacksAndMessages(null);
	}

	public ConnectionState getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(ConnectionState status) {
		connectionStatus = status;
	}

	/**
	 * An instance field rather than static; setRetainInstance keeps it across configuration
	 * changes.
	 */
	private ConnectionState connectionStatus;

	private boolean threadReady;
	private boolean running;

	/**
	 * Called with true to end the readiness wait in startConnectionThread.
	 */
	public void setThreadReady(boolean th) {
		threadReady = th;
	}

	public void setRunning(boolean rnng) {
		running = rnng;
	}


	/**
	 * Starts a thread that runs connection.intMain, then polls every 50 ms until threadReady
	 * becomes true. After 20 waits (about 1 s) it throws, and the catch shows a toast and finishes
	 * the activity. running is set to true only on success.
	 */
	public void startConnectionThread() {
		try {
			threadReady = false;
			final Runnable r = new Runnable() {
				public void run() {
					connection.intMain();
				}
			};
			cThread = new Thread(r);
			cThread.start();
			int j = 0;
			while (!threadReady) {
				Thread.sleep(50);
				if (j >= 20) throw new Exception("Thread creation timeout");
				else j++;
			}
			running = true;
		} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.sms_generic_fail) + " 1", Toast.LENGTH_SHORT).show();
			threadReady = false;
			this.getActivity().finish();
		}
	}

	/**
	 * Callback interface through which the fragment can report the task's
	 * progress and results back to the Activity.
	 */
	public interface TaskCallbacks {
		void updateProgress(String s, int countDown, boolean info, BitmapDrawable Bit, String Title);

		BitmapDrawable getDeviceBitmap(int idDevice);

		File getFilesDir();

		MainActivity getMainActivity();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// This verifies that the Activity using the fragment has implemented
		// its callback interfaces.
		// If not, it throws an exception.
		if (context instanceof Activity){
			Activity a = (Activity) context;
			try {
				// The cast fails when the activity does not implement TaskCallbacks, and that
				// failure is rethrown with a clearer message.
				callbacks = (TaskCallbacks) a;
			} catch (ClassCastException e) {
				throw new ClassCastException(a.toString()
						+ " must implement TaskCallbacks");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceData = new PanelConfig();
		// initArrays uses the activity obtained through callbacks, so onAttach must have run
		// first.
		deviceData.initArrays(callbacks.getMainActivity());
		historyList = new ArrayList<>();
		sirenState = false;
		maintenanceState = false;
		// The retained instance keeps the thread and state through rotation, while onAttach
		// supplies the new activity.
		setRetainInstance(true);
		lastStatus = -1;
		selectedArea = -1;
		pollInterval = Integer.toString(9);
		initDone = false;
		filesDirPath = callbacks.getFilesDir().getAbsolutePath()
				+ File.separator;
		File f = new File(filesDirPath);
		// If the files directory cannot be created, the activity finishes and the connection
		// objects are never built.
		if (!f.exists() && !f.mkdir()) {
			Toast.makeText(this.getActivity().getApplicationContext(),
					R.string.noDir, Toast.LENGTH_LONG).show();
			this.getActivity().finish();
			return;
		}
		running = false;
		setConnectionStatus(ConnectionState.isNotConnected);
		settingsStore = new CachedLists();
		sessionManager = new DeviceEditData();
		cloudClient = new Detail();
		connection = new Connect(this.getActivity().getApplicationContext(),callbacks.getMainActivity());
		cloudRequester = new VideoAccountManager(callbacks.getMainActivity());
		initVideoConfig();
		eventList = new ArrayList<>();
		logList = new ArrayList<>();
		Bundle args = getArguments();
		if (args != null) {
			// An absent "code" argument becomes 0; ip, user and password are null when missing.
			connection.Code = args.getInt("code", 0);
			connection.Ip = args.getString("ip");
			connection.User = args.getString("user");
			connection.Passwd = args.getString("password");
		}
		errorMessageMap = new SparseIntArray();
		// Maps cloud error codes to messages, for example 431 to err_cloud_wrong_password; a get
		// on an unmapped code returns SparseIntArray's default of 0.
		errorMessageMap.put(400, R.string.err_cloud_json);
		errorMessageMap.put(401, R.string.err_cloud_missing_field);
		errorMessageMap.put(402, R.string.err_cloud_not_valid_value);
		errorMessageMap.put(403, R.string.err_cloud_null_field);
		errorMessageMap.put(420, R.string.err_cloud_unknown_panel);
		errorMessageMap.put(421, R.string.err_cloud_unknown_app);
		errorMessageMap.put(422, R.string.err_cloud_unknown_object);
		errorMessageMap.put(423, R.string.err_cloud_not_found_item);
		errorMessageMap.put(430, R.string.err_cloud_unknown_user);
		errorMessageMap.put(431, R.string.err_cloud_wrong_password);
		errorMessageMap.put(432, R.string.err_cloud_unauthorized_user);
		errorMessageMap.put(433, R.string.err_cloud_expired_otp);
		errorMessageMap.put(434, R.string.err_cloud_invalid_otp);
		errorMessageMap.put(435, R.string.err_cloud_unauthorized_device);
		errorMessageMap.put(440, R.string.err_cloud_incorrect_sequence);
		errorMessageMap.put(441, R.string.err_cloud_allocated_resource);
		errorMessageMap.put(452, R.string.err_cloud_fcc_area_query);
		errorMessageMap.put(500, R.string.err_cloud_internal_server_error);
		errorMessageMap.put(501, R.string.err_cloud_not_enough_resource);
		errorMessageMap.put(502, R.string.err_cloud_unavailable_service);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference keeps the detached activity from being held; disconnectDevice2
		// checks callbacks for null before closing a tunnel.
		callbacks = null;
	}

	public MqttHelper mqttHelper;
}
