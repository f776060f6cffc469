/*
 * Plays back recordings stored on a video device for one selected channel, starting from a chosen
 * date and time. onCreate picks the channel list, channel and start time from the fragment
 * arguments and builds a query window around that time. onCreateView then builds the portrait and
 * landscape controls, wires the playback window's listeners and sends the first record query. The
 * answer arrives in onRecordsLoaded, which converts it into recordList, lets initSeekBarAndTime
 * choose a record and a seek offset, and has playSelectedRecord open the stream. The playback
 * callbacks, the click handler and these methods share recordList, selectedRecordIndex,
 * seekStartSeconds and playState, so every change of channel, date or minute step goes through the
 * same query or locate-then-play path.
 */
package app.livemedia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorreno.opensdk.base.LCOpenSDK_TouchListener;
import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord;
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener;
import com.lorreno.opensdk.media.playback.LCOpenSDK_PlayBackWindow;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mm.android.deviceaddmodule.mobilecommon.utils.LogUtil;
import com.syvoria.unica.TaskFragment;
import com.syvoria.unica.R;
import com.syvoria.unica.Screen;
import com.syvoria.video.openapi.entity.DeviceDetailListData;
import com.syvoria.video.openapi.entity.LocalRecordsData;
import com.syvoria.video.openapi.entity.RecordsData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import util.TimeUtil;
import com.syvoria.unica.DeviceApi;
import com.syvoria.unica.DeviceApi.RecordCallback;

/**
 * Implements RecordCallback so DeviceApi can deliver queried records to onRecordsLoaded and
 * failures to onError. Implements OnClickListener so one onClick serves every control in both
 * orientations.
 */
public class PlaybackFragment
	extends BaseFragment
	implements View.OnClickListener, RecordCallback
{
	/**
	 * Main-looper handler used only to schedule and cancel hideMenuTask, so the landscape menu is
	 * hidden on the UI thread.
	 */
	final Handler uiHandler;
	/**
	 * Created in onCreate to hide the landscape menu. Each scheduling removes the pending copy
	 * first, so the menu disappears 5 seconds after the last show or toggle.
	 */
	Runnable hideMenuTask;
	/**
	 * Speed step from 1 to 5. onClick applies 2 to the power of the step before advancing it, and
	 * wraps from 5 back to 1 at normal speed.
	 */
	int playSpeedLevel;
	final private String TAG;
	/**
	 * Formats playbackDate for the date label as day/month/year hours:minutes.
	 */
	private SimpleDateFormat displayFormat;
	/**
	 * Formats beginTimeText and endTimeText for the record query as year-month-day
	 * hours:minutes:seconds, in the default locale.
	 */
	private DateFormat requestFormat;
	/**
	 * Channel whose records are queried and played. It stays null when onCreate finds no channel
	 * list or the index is out of range, and onCreateView then runs no query.
	 */
	private DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean selectedChannel;
	private View rootView;
	private LinearLayout portMenu;
	private LinearLayout portBottomMenu;
	private LinearLayout landMenu;
	private TextView selectChannelText;
	private LinearLayout selectChannelLayout;
	private TextView selectDatePort;
	private LinearLayout selectDateLayout;
	private TextView startTimePort;
	private TextView startTimeLand;
	private ImageView playPausePort;
	private ImageView playPauseLand;
	private ImageView scalePort;
	private ImageView scaleLand;
	private ImageView soundPort;
	private ImageView soundLand;
	private ProgressBar progressBar;
	private ImageView speedLand;
	private ImageView speedPort;
	/**
	 * RecordsData entries rebuilt by toRecordList for each query; selectedRecordIndex and
	 * previousRecordIndex index into it. It is cleared when a query starts and on error.
	 */
	private List recordList;
	private ImageView plusMinuteLand;
	private ImageView plusMinutePort;
	private ImageView minusMinuteLand;
	private ImageView minusMinutePort;
	/**
	 * Whether sound should play. It is set true in onCreate and flipped by the sound buttons.
	 * onPlayBegin checks it, so a newly started stream picks up the current choice.
	 */
	private boolean audioOn;
	private DeviceApi ptzController;
	private PlaybackFragment.RecordAction recordAction;
	/**
	 * Bounds of the query window, set by updateTimeRange in requestFormat and copied into each
	 * queryRecords request.
	 */
	private String beginTimeText;
	private String endTimeText;
	/**
	 * Time the user wants to watch. initSeekBarAndTime looks it up among the records, and the
	 * minute buttons move it relative to playbackTime.
	 */
	private Date playbackDate;
	private int failureStage;
	private TimePicker timePicker;
	private DatePicker datePicker;
	/**
	 * Decides what the play/pause button does in onClick, and enables the minute buttons only
	 * while PLAY.
	 */
	private PlaybackFragment.PlayState playState;
	private List channelList;
	private Queue actionQueue;
	private PlaybackFragment.LoadState loadState;
	/**
	 * Index in recordList of the record to play, or -1 when none. initSeekBarAndTime sets it and
	 * onPlayFinished steps it down.
	 */
	private int selectedRecordIndex;
	/**
	 * Index of the record whose stream was last opened. A value of -1 forces playSelectedRecord to
	 * open a new stream, while a match makes it only seek.
	 */
	private int previousRecordIndex;
	/**
	 * Position of the running stream in milliseconds, taken from the seconds reported by
	 * onPlayTime. The plus and minus minute buttons use it as their base.
	 */
	private long playbackTime;
	/**
	 * Seconds into the selected record to seek to. While it is nonzero, onPlayBegin seeks there,
	 * and the next onPlayTime tick clears it instead of updating the time labels.
	 */
	private int seekStartSeconds;
	/**
	 * Position of selectedChannel in channelList; also the checked row of the channel dialog.
	 */
	private int selectedChannelIndex;
	protected LCOpenSDK_PlayBackWindow playbackWindow;

	/**
	 * Starts in PAUSE with speed step 1 and an empty record list. The playback window is created
	 * here but is attached to a view only in onCreateView.
	 */
	public PlaybackFragment() {
		this.TAG = "Acme MediaPlayBackFrag";
	    this.recordList = new ArrayList();
	    this.ptzController = DeviceApi.getInstance().getPtzController();
	    this.actionQueue = new LinkedList();
	    this.playState = PlaybackFragment.PlayState.PAUSE;
	    this.recordAction = PlaybackFragment.RecordAction.STOP;
	    this.loadState = PlaybackFragment.LoadState.UNBEGIN;
	    this.playSpeedLevel = 1;
	    this.playbackWindow = new LCOpenSDK_PlayBackWindow();
	    this.uiHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Installs the touch and playback listeners on the window. The touch, finish and time handlers
	 * hand their view work to the UI thread through runOnUiThread, while onPlayBegin and
	 * onPlayFail act directly inside the callback.
	 */
	private void setPlaybackListeners(LCOpenSDK_PlayBackWindow playbackWindow) {
	      this.playbackWindow.setTouchListener(new LCOpenSDK_TouchListener() {
	         // A single tap shows or hides the landscape menu, only while the screen is in
	         // landscape (orientation 2), and restarts the menu's 5-second auto-hide.
	         private void toggleLandMenu(int winID, float dx, float dy) {
	            (new StringBuilder()).append("onControlClick winID:").append(winID).append(",dx:").append(dx).append(",dy:").append(dy);
	            if(PlaybackFragment.this.getResources().getConfiguration().orientation == 2) {
	               if(PlaybackFragment.this.landMenu.getVisibility() == 0) {
	                  PlaybackFragment.this.landMenu.setVisibility(8);
	               } else {
	                  PlaybackFragment.this.landMenu.setVisibility(0);
	               }

	               // Removing the pending hide before posting keeps just one hide queued, so
	               // earlier taps cannot hide the menu too soon.
	               PlaybackFragment.this.uiHandler.removeCallbacks(PlaybackFragment.this.hideMenuTask);
	               PlaybackFragment.this.uiHandler.postDelayed(PlaybackFragment.this.hideMenuTask, 5000L);
	            }

	         }

	         // A double tap flips the portrait menu between visible (0) and gone (8). Any other
	         // visibility, such as invisible (4), is left as it is.
	         private void toggleBottomMenu(int winID, float dx, float dy) {
	            (new StringBuilder()).append("onWindowDBClick winID:").append(winID).append(",dx:").append(dx).append(",dy:").append(dy);
	            switch(PlaybackFragment.this.portMenu.getVisibility()) {
	            case 0:
	               PlaybackFragment.this.portMenu.setVisibility(8);
	               return;
	            case 8:
	               PlaybackFragment.this.portMenu.setVisibility(0);
	               break;
	            default:
	               break;
	            }

	         }

	         // Both handlers post to the UI thread because Android views may only be changed
	         // there.
	         public void onControlClick(final int winID, final float dx, final float dy) {
	            PlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
	               public void run() {
	            	   toggleLandMenu(winID, dx, dy);
	               }
	            });
	         }

	         public void onWindowDBClick(final int winID, final float dx, final float dy) {
	            PlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
	                public void run() {
	                	toggleBottomMenu(winID, dx, dy);
	                 }
	            });
	         }

	         public void onWindowLongPressBegin(int winID, int x, float dx, float dy) {
	            (new StringBuilder()).append("onWindowLongPressBegin winID:").append(winID).append(",dx:").append(dx).append(",dy:").append(dy);
	         }

	         public void onWindowLongPressEnd(int winID) {
	            (new StringBuilder()).append("onWindowLongPressEnd winID:").append(winID);
	         }
	      });
	      this.playbackWindow.setPlayBackListener(new LCOpenSDK_PlayBackListener() {
	         public void onConnectInfoConfig(int winID, String infoType, String value, String error, int connected, int exeTime) {
	        	 super.onConnectInfoConfig(winID, infoType, value, error, connected, exeTime);
	         }

	         // Marks the stream as playing and restarts sound if audioOn is set. It also seeks to
	         // seekStartSeconds when initSeekBarAndTime found the requested time inside the
	         // record.
	         public void onPlayBegin(int winID, String param) {
	        	 super.onPlayBegin(winID, param);
	            (new StringBuilder()).append("onPlayBegin indexStartPlay=").append(PlaybackFragment.this.seekStartSeconds);
	            PlaybackFragment.this.playState = PlaybackFragment.PlayState.PLAY;
	            if(PlaybackFragment.this.audioOn) {
	               PlaybackFragment.this.startAudio();
	            }

	            if(PlaybackFragment.this.seekStartSeconds > 0) {
	               PlaybackFragment.this.playbackWindow.seek(PlaybackFragment.this.seekStartSeconds);
	            }

	            // Visibility 4 is invisible; the loading spinner goes away once playback begins.
	            PlaybackFragment.this.progressBar.setVisibility(4);
	         }

	         // Whatever the type and code, this ends by stopping playback with the
	         // video_monitor_play_error tip and leaving the state at ERROR. The next play/pause
	         // tap therefore moves to STOP, and the tap after that locates and plays again.
	         public void onPlayFail(int winID, String error, int param) {
	        	 super.onPlayFail(winID, error, param);
	            (new StringBuilder()).append("onPlayFail winID=").append(winID).append(", errorCode=").append(error).append(", type=").append(param);
	            if((param != 5 || !error.equals("1000005")) && (param != 0 || !error.equals("7"))) {
	               if(param == 1) {
	                  if(error.equals("11")) {
	                     PlaybackFragment.this.handlePlayFailure();
	                  } else if(error.equals("14")) {
	                     PlaybackFragment.this.failureStage = 1;
	                     PlaybackFragment.this.handlePlayFailure();
	                  }
	               }
	            } else {
	               PlaybackFragment.this.handlePlayFailure();
	            }

	            (new StringBuilder()).append("onPlayFail error= video_monitor_play_error winID=").append(winID).append(" errorCode=").append(error).append(" type=").append(param);
	            PlaybackFragment.this.resetPlayback(R.string.video_monitor_play_error);
	            PlaybackFragment.this.playState = PlaybackFragment.PlayState.ERROR;
	         }

	         public void onPlayFinished(int winID, String err_code) {
	            super.onPlayFinished(winID, err_code);
	            // Move on to the next record in the list once one finishes
	            PlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
	               public void run() {
	                  // Stepping the index down walks toward the start of recordList, which
	                  // toRecordList reversed from the response order. At index 0, playback simply
	                  // ends.
	                  if(PlaybackFragment.this.selectedRecordIndex > 0) {
	                     --PlaybackFragment.this.selectedRecordIndex;
	                     // Keeps the lookup in range if recordList shrank, since a new query
	                     // clears it.
	                     if(PlaybackFragment.this.recordList.size() > PlaybackFragment.this.selectedRecordIndex) {
	                        // Built from the same values as in playSelectedRecord: access token,
	                        // device and numeric channel id, record id, and the record's begin and
	                        // end times parsed by TimeUtil.
	                        LCOpenSDK_ParamDeviceRecord info = new LCOpenSDK_ParamDeviceRecord(
	                        		LCDeviceEngine.newInstance().accessToken,
	                        		PlaybackFragment.this.selectedChannel.deviceId, Integer.parseInt(PlaybackFragment.this.selectedChannel.channelId),
	                        		PlaybackFragment.this.selectedChannel.deviceId, "",
	                        		((RecordsData)PlaybackFragment.this.recordList.get(PlaybackFragment.this.selectedRecordIndex)).recordId,
	                        		TimeUtil.parseTime(((RecordsData)PlaybackFragment.this.recordList.get(PlaybackFragment.this.selectedRecordIndex)).beginTime),
	                        		TimeUtil.parseTime(((RecordsData)PlaybackFragment.this.recordList.get(PlaybackFragment.this.selectedRecordIndex)).endTime), 0, 0, true,
	                        		PlaybackFragment.this.selectedChannel.productId, PlaybackFragment.this.selectedChannel.tlsEnable );
	                        PlaybackFragment.this.playbackWindow.playRecordStream(info);
	                     }
	                  }

	               }
	            });
	         }

	         public void onPlayLoading(int winID) {
	            super.onPlayLoading(winID);
	         }

	         // The stream position arrives in seconds and is converted to milliseconds for
	         // playbackTime and the time labels.
	         public void onPlayTime(int winID, String playTimeStr, final long playTime) {
	            super.onPlayTime(winID, playTimeStr, playTime);
	            (new StringBuilder()).append("onPlayTime playTime=").append(playTime);
	            PlaybackFragment.this.getActivity().runOnUiThread(new Runnable() {
	               public void run() {
	                  // Drops ticks that run after the fragment was detached from its activity.
	                  if(PlaybackFragment.this.isAdded()) {
	                     // The first tick after a seek was requested only clears seekStartSeconds.
	                     // Later ticks update playbackTime and both labels; for example, a tick of
	                     // 37 stores 37000.
	                     if(PlaybackFragment.this.seekStartSeconds == 0) {
	                        PlaybackFragment.this.playbackTime = playTime * 1000L;
	                        PlaybackFragment.this.startTimePort.setText(TimeUtil.formatTime(PlaybackFragment.this.playbackTime));
	                        PlaybackFragment.this.startTimeLand.setText(TimeUtil.formatTime(PlaybackFragment.this.playbackTime));
	                     } else {
	                        PlaybackFragment.this.seekStartSeconds = 0;
	                     }
	                  }

	               }
	            });
	         }

	         public void onProgressStatus(int i, String s, String s1) {
	        	 super.onProgressStatus(i, s, s1);
	         }

	         public void onReceiveData(int i, String s, int i1) {
	        	 super.onReceiveData(i, s, i1);
	         }

	         public void onRecordStop(int i, String s, int i1) {
	        	 super.onRecordStop(i, s, i1);
	         }

	         public void onResolutionChanged(int i, int i1, int i2) {
	        	 super.onResolutionChanged(i, i1, i2);
	         }

	         public void onStreamCallback(int i, String s, byte[] bytes, int i1) {
	        	 super.onStreamCallback(i, s, bytes, i1);
	         }

	         public void onStreamLogInfo(int i, String s, String s1) {
	        	 super.onStreamLogInfo(i, s, s1);
	         }
	      });
	   }
	
	/**
	 * Lists every channel by name with the current one checked. Picking one updates the selection
	 * and the label, then re-queries records for the existing time window. Touching outside the
	 * dialog does not close it.
	 */
	private void showChannelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(R.string.video_select_channel);
		List<String> items = new ArrayList();
      
		// channelList is a raw List, so it is cast to the channel type in order to iterate.
		for(DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean channel : (List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean>) this.channelList) {
			items.add(channel.channelName);
		}
	
		builder.setSingleChoiceItems((CharSequence[])items.toArray(new CharSequence[items.size()]), this.selectedChannelIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PlaybackFragment.this.selectedChannelIndex = which;
				PlaybackFragment.this.selectedChannel = (DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean) PlaybackFragment.this.channelList.get(PlaybackFragment.this.selectedChannelIndex);
				PlaybackFragment.this.selectChannelText.setText(PlaybackFragment.this.selectedChannel.channelName);
				dialog.dismiss();
				PlaybackFragment.this.queryRecords(false);
			}
	    });
	    Dialog dialog = builder.create();
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
   }
   
   /**
    * Opens a fullscreen dialog with date and 24-hour time pickers preset from playbackDate.
    * Pressing Set rebuilds playbackDate, moves the query window around it, updates the date label
    * and re-queries.
    */
   private void showDateTimePicker() {
	   View view = View.inflate(getActivity(), R.layout.date_time_picker, (ViewGroup)null);
       this.timePicker = (TimePicker)view.findViewById(R.id.time_picker);
       this.timePicker.setIs24HourView(Boolean.valueOf(true));
       this.datePicker = (DatePicker)view.findViewById(R.id.date_picker);
       // Date.getHours and getMinutes read playbackDate in the default time zone, as the Calendar
       // below does.
       this.timePicker.setCurrentHour(Integer.valueOf(this.playbackDate.getHours()));
       this.timePicker.setCurrentMinute(Integer.valueOf(this.playbackDate.getMinutes()));
       Calendar calendar1 = Calendar.getInstance();
       calendar1.setTime(this.playbackDate);
       // Calendar fields 1, 2 and 5 are year, zero-based month and day of month, matching what
       // DatePicker.updateDate expects.
       int year = calendar1.get(1);
       int month = calendar1.get(2);
       int day = calendar1.get(5);
       this.datePicker.updateDate(year, month, day);
       final AlertDialog dialog = (new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)).create();
       View btnSetDate = view.findViewById(R.id.date_time_set);
       btnSetDate.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
             Integer hour;
             Integer minute;
             // getHour and getMinute exist from API 23; older devices use getCurrentHour and
             // getCurrentMinute.
             if(Build.VERSION.SDK_INT >= 23) {
                hour = Integer.valueOf(PlaybackFragment.this.timePicker.getHour());
                minute = Integer.valueOf(PlaybackFragment.this.timePicker.getMinute());
             } else {
                hour = PlaybackFragment.this.timePicker.getCurrentHour();
                minute = PlaybackFragment.this.timePicker.getCurrentMinute();
             }

             // DatePicker months are zero-based like GregorianCalendar months, so the value passes
             // straight through. Seconds are left at zero.
             Calendar calendar = new GregorianCalendar(PlaybackFragment.this.datePicker.getYear(), PlaybackFragment.this.datePicker.getMonth(), PlaybackFragment.this.datePicker.getDayOfMonth(), hour.intValue(), minute.intValue());
             PlaybackFragment.this.playbackDate = calendar.getTime();
             PlaybackFragment.this.updateTimeRange(calendar);
             (new StringBuilder()).append("day is: ").append(PlaybackFragment.this.datePicker.getDayOfMonth()).append("time is timePicker.getHour()= ").append(hour).append(":").append(minute);
             String mSelectedTimeText = PlaybackFragment.this.displayFormat.format(PlaybackFragment.this.playbackDate);
             PlaybackFragment.this.selectDatePort.setText(mSelectedTimeText);
             dialog.dismiss();
             PlaybackFragment.this.queryRecords(false);
          }
       });
       dialog.setView(view);
       dialog.show();
   }

   // Records are queried from 30 minutes before to 2 hours after the selected time
   private void updateTimeRange(Calendar calendar) {
	   // Example: a selected time of 14:00 gives a beginTimeText of 13:30:00 and an endTimeText of
	   // 16:00:00 on the same day. Near midnight the window crosses into the previous or next day,
	   // because the arithmetic is done on epoch milliseconds.
	   long startMillis = calendar.getTimeInMillis();
       long startBefore = startMillis + -TimeUnit.MINUTES.toMillis(30L);
       this.beginTimeText = this.requestFormat.format(new Date(startBefore));
       long endAfter = startMillis + TimeUnit.HOURS.toMillis(2L);
       this.endTimeText = this.requestFormat.format(new Date(endAfter));
   }
   
   private void handlePlayFailure() {
      this.getActivity().runOnUiThread(new Runnable() {
         public void run() {
            PlaybackFragment.doNothing();
         }
      });
   }
   
   private static void doNothing() {
   }

   /**
    * Stops sound and then the record stream; resetPlayback calls this on every stop.
    */
   private void stopAllMedia() {
	   this.stopAudio();
	   this.playbackWindow.stopRecordStream(true);
   }

   /**
    * Sizes the video container for the given orientation from Configuration: 1 is portrait, and
    * any other value is treated as landscape.
    */
   private void updateWindowLayout(int orientation) {
      LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams)this.windowContainer.getLayoutParams();
      DisplayMetrics dm = new DisplayMetrics();
      this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      // Portrait keeps a 4:3 box inside the 1-pixel margins; for example, a 1080-pixel-wide screen
      // gives 1078 by 810. Landscape fills the whole display.
      if(orientation == 1) {
         mLayoutParams.width = dm.widthPixels - 2;
         mLayoutParams.height = dm.widthPixels * 3 / 4;
      } else {
         mLayoutParams.width = dm.widthPixels;
         mLayoutParams.height = dm.heightPixels;
      }

      (new StringBuilder()).append("updateLayout mLayoutParams.width=").append(mLayoutParams.width).append(" mLayoutParams.height=").append(mLayoutParams.height);
      mLayoutParams.setMargins(1, 1, 1, 1);
      this.windowContainer.setLayoutParams(mLayoutParams);
   }

   /**
    * Rebuilds the shared recordList from a query response, tagging each entry with recordType 1
    * and copying ids, times, length and type. After filling, the list is reversed, so index 0
    * holds the last record of the response, and onPlayFinished counts down through this order. A
    * null records array leaves the list empty. It returns the same list object, and it is
    * synchronized with initSeekBarAndTime, which reads it.
    */
   private synchronized List toRecordList(LocalRecordsData.Response response) {
      this.recordList.clear();
      List<LocalRecordsData.ResponseData.RecordsBean> records = response.data.records;
      if(records != null) {
         for(LocalRecordsData.ResponseData.RecordsBean item : records) {
        	 RecordsData a = new RecordsData();
        	 a.recordType = 1;
        	 a.recordId = item.recordId;
        	 a.channelID = item.channelID;
        	 a.beginTime = item.beginTime;
        	 a.endTime = item.endTime;
        	 a.fileLength = item.fileLength;
        	 a.type = item.type;
        	 this.recordList.add(a);
        	 (new StringBuilder()).append("loadRecordList records order a.beginTime=").append(a.beginTime);
         }

         Collections.reverse(this.recordList);
         
      }
      LogUtil.debugLog("Acme MediaPlayBackFrag", "" + this.recordList.size());

      return this.recordList;
   }

   /**
    * Stops current playback and forgets the last opened record, so the next play opens a fresh
    * stream. It then shows the spinner and sends a query of all record types for selectedChannel
    * between beginTimeText and endTimeText; selectedChannel must be set. The answer arrives later
    * in onRecordsLoaded or onError.
    */
   private void queryRecords(boolean mNeedReconnectDevice) {
	   this.resetPlayback(-1);
	   this.previousRecordIndex = -1;
	   this.progressBar.setVisibility(0);
	   this.recordList.clear();
      
	   LocalRecordsData request = new LocalRecordsData();
       LocalRecordsData.RequestData requestBean = request.data;
       requestBean.deviceId = this.selectedChannel.deviceId;
       requestBean.channelId = this.selectedChannel.channelId;
       requestBean.beginTime = this.beginTimeText;
       requestBean.endTime = this.endTimeText;
       requestBean.type = "All";
       requestBean.queryRange = "1-60";
       this.ptzController.queryLocalRecords(request, (RecordCallback)this);
   }

   public boolean startAudio() {
      return this.playbackWindow.playAudio();
   }

   public boolean stopAudio() {
      return this.playbackWindow.stopAudio();
   }

   /**
    * Pauses without waiting and shows the play icon, so the button resumes next.
    */
   public void pausePlayback() {
      this.playbackWindow.pauseAsync();
      this.playState = PlaybackFragment.PlayState.PAUSE;
      this.playPausePort.setImageResource(R.drawable.ic_live_play_n);
      this.playPauseLand.setImageResource(R.drawable.ic_live_play_n);
   }

   /**
    * Needs a non-empty recordList and a selected index; otherwise it tells the user there are no
    * records and resets. If the selected record is the one already opened, it only seeks to
    * seekStartSeconds. Otherwise it resets and opens that record's stream, showing the pause icon
    * while the state stays PAUSE until onPlayBegin sets PLAY.
    */
   public void playSelectedRecord() {
		  if(this.recordList != null && this.selectedRecordIndex != -1 && this.recordList.size() != 0) {
			  if(this.selectedRecordIndex == this.previousRecordIndex) {
				  (new StringBuilder()).append("play() newSelectedRecordInfo==oldSelectedRecordInfo indexStartPlay=").append(this.seekStartSeconds);
				  this.playbackWindow.seek(this.seekStartSeconds);
		      } else {
		    	  this.previousRecordIndex = this.selectedRecordIndex;
		    	  this.resetPlayback(-1);
		    	  this.progressBar.setVisibility(0);
		    	  this.prepareForPlayback();
		    	  this.playState = PlaybackFragment.PlayState.PAUSE;
		    	  this.playPausePort.setImageResource(R.drawable.ic_live_pause_n);
		    	  this.playPauseLand.setImageResource(R.drawable.ic_live_pause_n);
		    	  this.playbackWindow.setStreamCallback(1);
		    	  LCOpenSDK_ParamDeviceRecord info = new LCOpenSDK_ParamDeviceRecord(
		    			  LCDeviceEngine.newInstance().accessToken,
		    			  this.selectedChannel.deviceId, Integer.parseInt(this.selectedChannel.channelId),
		    			  this.selectedChannel.deviceId, "",
		    			  ((RecordsData)this.recordList.get(this.selectedRecordIndex)).recordId,
		    			  TimeUtil.parseTime(((RecordsData)this.recordList.get(this.selectedRecordIndex)).beginTime),
		    			  TimeUtil.parseTime(((RecordsData)this.recordList.get(this.selectedRecordIndex)).endTime), 0, 0, true,
		    			  this.selectedChannel.productId, this.selectedChannel.tlsEnable );
		    	  (new StringBuilder()).append("MPB play() playRtspPlayback3 channelInfo.playToken=").append(this.selectedChannel.playToken);
		    	  this.playbackWindow.playRecordStream(info);
		      }
		   } else {
			  Toast.makeText(this.getContext(), R.string.toast_playback_no_records, Toast.LENGTH_SHORT).show();
			  this.progressBar.setVisibility(4);
			  this.resetPlayback(-1);
		   }
		}

   /**
    * Resumes without waiting and shows the pause icon.
    */
   public void resumePlayback() {
      this.playbackWindow.resumeAsync();
      this.playState = PlaybackFragment.PlayState.PLAY;
      this.playPausePort.setImageResource(R.drawable.ic_live_pause_n);
      this.playPauseLand.setImageResource(R.drawable.ic_live_pause_n);
   }

   /**
    * Chooses the record to play for playbackDate. It first looks for a record whose begin-to-end
    * span holds that time and computes a seek offset in seconds. Failing that, it picks the record
    * starting soonest after that time, with no offset. Both selectedRecordIndex (-1) and
    * seekStartSeconds (0) are reset before the search.
    */
   private synchronized void initSeekBarAndTime() {
      if(this.recordList != null && this.recordList.size() != 0) {
         (new StringBuilder()).append("initSeekBarAndTime mRecordList.size: ").append(this.recordList.size());
         (new StringBuilder()).append("initSeekBarAndTime currPlaybackDateTimeRequest=").append(TimeUtil.formatTime(playbackDate.getTime()));
         long currPlaybackDateTime = this.playbackDate.getTime();
         boolean foundInside = false;
         this.seekStartSeconds = 0;
         this.selectedRecordIndex = -1;
         long retVal = -1L;

         for(int recordIndex = 0; recordIndex < this.recordList.size(); ++recordIndex) {
        	 RecordsData currentItem = (RecordsData)this.recordList.get(recordIndex);
            (new StringBuilder()).append("initSeekBarAndTime currentItem.start=").append(currentItem.beginTime).append(" end=").append(currentItem.endTime);
            // Begin is inclusive and end exclusive, so a time exactly at a record's end falls to a
            // later record.
            if(currPlaybackDateTime >= TimeUtil.parseTime(currentItem.beginTime) && currPlaybackDateTime < TimeUtil.parseTime(currentItem.endTime)) {
               this.selectedRecordIndex = recordIndex;
               // Example: a record from 10:00:00 and a request for 10:05:30 differ by 330000 ms,
               // which is 330 seconds, and adding one gives 331.
               this.seekStartSeconds = (int)(currPlaybackDateTime - TimeUtil.parseTime(currentItem.beginTime)) / 1000 + 1;
               (new StringBuilder()).append("initSeekBarAndTime FOUND RECORD!! indexStartPlay=").append(this.seekStartSeconds).append(" newSelectedRecordInfo=").append(this.selectedRecordIndex);
               foundInside = true;
               break;
            }

            // Otherwise remember the nearest record starting after the requested time
            long startRetVal = TimeUtil.parseTime(currentItem.beginTime);
            // The difference is in milliseconds, and retVal of -1 means no candidate yet. Only
            // records starting strictly later count, and the smallest difference wins; records
            // starting 10 and 4 minutes ahead pick the 4-minute one.
            long secsUntilStart = startRetVal - currPlaybackDateTime;
            if(secsUntilStart > 0L && (retVal < 0L || secsUntilStart < retVal)) {
               this.selectedRecordIndex = recordIndex;
               retVal = secsUntilStart;
            }
         }

         (new StringBuilder()).append("initSeekBarAndTime foundInside=").append(foundInside);
         String startTimeText;
         // The label shows the requested time when it lies inside a record; otherwise it shows the
         // begin time of the record that will play.
         if(foundInside) {
            startTimeText = TimeUtil.formatTime(this.playbackDate.getTime());
         } else {
            // Reached when no record contains the time; the index stays -1 when no record starts
            // later, so it is bounds-checked before use.
            if(this.selectedRecordIndex < 0 || this.selectedRecordIndex >= this.recordList.size()) {
               this.toast(this.getString(R.string.toast_playback_no_records));
               this.resetPlayback(-1);
               this.progressBar.setVisibility(4);
               return;
            }

            startTimeText = TimeUtil.formatTime(TimeUtil.parseTime(((RecordsData)this.recordList.get(this.selectedRecordIndex)).beginTime));
         }

         (new StringBuilder()).append("initSeekBarAndTime found mStartTime ").append(startTimeText).append("newSelectedRecordInfo=").append(this.selectedRecordIndex);
         this.startTimePort.setText(startTimeText);
      } else {
         // Empty or missing list: nothing can be played.
         this.toast(this.getString(R.string.toast_playback_no_records));
         this.resetPlayback(-1);
         this.progressBar.setVisibility(4);
      }

   }

   /**
    * A value of -1 only stops playback; a positive value is a string resource (onPlayFail passes
    * video_monitor_play_error), shown as the error tip once the fragment is still attached.
    */
   public void resetPlayback(final int errorResId) {
      this.progressBar.setVisibility(4);
      this.stopAllMedia();
      this.playState = PlaybackFragment.PlayState.STOP;
      this.playPausePort.setImageResource(R.drawable.ic_live_play_n);
      this.playPauseLand.setImageResource(R.drawable.ic_live_play_n);
      // The error tip is posted rather than shown directly, and it is skipped when there is no
      // taskHandler.
      if(this.taskHandler != null) {
         this.taskHandler.post(new Runnable() {
            public void run() {
               if(PlaybackFragment.this.isAdded() && errorResId > 0) {
                  PlaybackFragment.this.showErrorTip(errorResId);
               }

            }
         });
      }

   }

   @Override
   protected void onOrientationChanged(Configuration newConfig) {
      super.onOrientationChanged(newConfig);
      if(newConfig.orientation == 2) {
         this.portBottomMenu.setVisibility(8);
         this.landMenu.setVisibility(0);
         this.uiHandler.removeCallbacks(this.hideMenuTask);
         this.uiHandler.postDelayed(this.hideMenuTask, 5000L);
      } else if(newConfig.orientation == 1) {
         this.portBottomMenu.setVisibility(0);
         this.landMenu.setVisibility(8);
      }

      this.updateWindowLayout(newConfig.orientation);
   }

   @Override
   public void onError(Throwable error) {
      if(this.isAdded()) {
    	  LogUtil.errorLog("Acme MediaPlayBackFrag", "error", error);
    	  this.resetPlayback(-1);
    	  this.progressBar.setVisibility(4);
    	  Toast.makeText(this.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    	  this.recordList.clear();
      }

   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.onPlayWindowsReady();
   }

   /**
    * One handler serves the portrait and landscape copies of each control.
    */
   public void onClick(View v) {
      switch(v.getId()) {
      case R.id.record_play_pause_land:
      case R.id.record_play_pause_port:
    	  (new StringBuilder()).append("mOpenPlay=").append(this.playState.name());
         // PLAY pauses, PAUSE resumes, and ERROR resets to STOP. STOP locates the record for
         // playbackDate again and plays it, so after a stop the next tap restarts from the chosen
         // time.
         switch(this.playState) {
         case PLAY:
            this.pausePlayback();
            return;
         case PAUSE:
            this.resumePlayback();
            return;
         case ERROR:
            this.resetPlayback(-1);
            return;
         case STOP:
            this.initSeekBarAndTime();
            this.playSelectedRecord();
            return;
         default:
            return;
         }
      case R.id.record_scale_land:
    	 // setRequestedOrientation 1 is portrait and 0 is landscape, so each scale button asks for
    	 // the other orientation; onOrientationChanged then rearranges the menus.
    	 this.getActivity().setRequestedOrientation(1);
         return;
      case R.id.record_scale_port:
    	 this.getActivity().setRequestedOrientation(0);
         return;
      case R.id.llSelectChannel:
    	 this.showChannelDialog();
         return;
      case R.id.llSelectDateTime:
    	 this.showDateTimePicker();
         return;
      case R.id.change_speed_land:
      case R.id.change_speed_port:
    	 // Each tap applies 2 to the power of the current step and then advances the step. Steps 1
    	 // to 4 give 2x, 4x, 8x and 16x, and step 5 returns to 1x and step 1.
    	 int speed = 1;
    	 (new StringBuilder()).append("onClick  currentPlaySpeed=").append(this.playSpeedLevel);
         switch(this.playSpeedLevel) {
         case 1:
            speed = (int)Math.pow(2.0D, (double)this.playSpeedLevel);
            this.speedPort.setImageResource(R.drawable.ic_playback_2x);
            this.speedLand.setImageResource(R.drawable.ic_playback_2x);
            ++this.playSpeedLevel;
            break;
         case 2:
            speed = (int)Math.pow(2.0D, (double)this.playSpeedLevel);
            this.speedPort.setImageResource(R.drawable.ic_playback_4x);
            this.speedLand.setImageResource(R.drawable.ic_playback_4x);
            ++this.playSpeedLevel;
            break;
         case 3:
            speed = (int)Math.pow(2.0D, (double)this.playSpeedLevel);
            this.speedPort.setImageResource(R.drawable.ic_playback_8x);
            this.speedLand.setImageResource(R.drawable.ic_playback_8x);
            ++this.playSpeedLevel;
            break;
         case 4:
            speed = (int)Math.pow(2.0D, (double)this.playSpeedLevel);
            this.speedPort.setImageResource(R.drawable.ic_playback_16x);
            this.speedLand.setImageResource(R.drawable.ic_playback_16x);
            ++this.playSpeedLevel;
            break;
         case 5:
        	this.playSpeedLevel = 1;
            speed = (int)Math.pow(2.0D, 0.0D);
            this.speedPort.setImageResource(R.drawable.ic_playback_1x);
            this.speedLand.setImageResource(R.drawable.ic_playback_1x);
            break;
         }

         (new StringBuilder()).append("onClick  speed**  : ").append(speed);
         this.playbackWindow.setPlaySpeed(speed);
         return;
      case R.id.record_play_sound_land:
      case R.id.record_play_sound_port:
    	 // The flip already sets audioOn. The branches then start or stop sound on the running
    	 // stream and swap both icons.
    	 this.audioOn = !this.audioOn;
         if(this.audioOn) {
            this.audioOn = true;
            this.startAudio();
            this.soundPort.setImageResource(R.drawable.ic_live_audioon_n);
            this.soundLand.setImageResource(R.drawable.ic_live_audioon_n);
         } else {
            this.audioOn = false;
            this.stopAudio();
            this.soundPort.setImageResource(R.drawable.ic_live_audiooff_n);
            this.soundLand.setImageResource(R.drawable.ic_live_audiooff_n);
         }

         return;
      case R.id.record_play_1plus_land:
      case R.id.record_play_1plus_port:
         // Works only while playing. playbackDate becomes playbackTime plus 60000 ms, the record
         // is located again, and playback either seeks within the same record or opens another.
         // Example: at 10:15:20 the new target is 10:16:20.
         if(this.playState == PlaybackFragment.PlayState.PLAY) {
        	this.playbackDate = new Date(playbackTime + 60000L);
        	this.initSeekBarAndTime();
        	this.playSelectedRecord();
         }

         return;
      case R.id.record_play_1minus_land:
      case R.id.record_play_1minus_port:
         // Same as the plus buttons, but one minute back; at 10:15:20 the target becomes 10:14:20.
         if(this.playState == PlaybackFragment.PlayState.PLAY) {
        	this.playbackDate = new Date(playbackTime - 60000L);
        	this.initSeekBarAndTime();
        	this.playSelectedRecord();
         }
      }

   }

   /**
    * Reads the arguments to choose the channel list and start time. Without a usable notification
    * time, the start is today at 00:00:00.000 (Calendar fields 11 to 14 are hour of day, minute,
    * second and millisecond). From a notification, the channel matching the device serial and
    * channel id is chosen, and the start is one minute before the event. From a device screen,
    * channel 0 of that device is chosen. With an account name, that account is selected and its
    * channels are used from index 0.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.audioOn = true;
      this.hideMenuTask = new Runnable() {
         public void run() {
        	 PlaybackFragment.this.landMenu.setVisibility(8);
         }
      };
      this.displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.US);
      this.requestFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      this.previousRecordIndex = -1;
      this.selectedChannelIndex = 0;
      Calendar calendar = Calendar.getInstance();
      calendar.set(11, 0);
      calendar.set(12, 0);
      calendar.set(13, 0);
      calendar.set(14, 0);
      Bundle args = this.getArguments();
      if(args != null) {
         int bundleChannelId = args.getInt("channell_id", -1);
         String bundleDeviceSn = args.getString("video_device_sn", "");
         // Missing arguments default to -1, empty strings or 0, which the checks below treat as
         // absent.
         long timeFromNotification = args.getLong("playback_time", 0L);
         String comingFrom = args.getString("coming_from", "");
         String deviceAccount = args.getString("video_account", "");
         if(deviceAccount.isEmpty()) {
            int i;
            if(comingFrom.equals("notification")) {
            	this.channelList = TaskFragment.cloudRequester.getAccountByEmailVideoDeviceId(bundleDeviceSn).getChannelList();
                // Runs only when all three notification values are present and channels were
                // found; otherwise the midnight start and channel index 0 remain.
                if(bundleChannelId >= 0 && bundleDeviceSn.length() > 0 && timeFromNotification > 0L && this.channelList != null) {
                   for(i = 0; i < this.channelList.size(); ++i) {
                	  DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean chItem = (DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)this.channelList.get(i);
                      if(chItem.deviceId.equals(bundleDeviceSn) && Integer.parseInt(chItem.channelId) == bundleChannelId) {
                    	  this.selectedChannelIndex = i;
                          break;
                      }
                   }

                   calendar = Calendar.getInstance();
                   (new StringBuilder()).append("onCreate timeFromNotification=").append(timeFromNotification);
                   // Example: an event at 08:31:00 starts playback from 08:30:00.
                   calendar.setTimeInMillis(timeFromNotification - 60000L);
                }
             } else if(comingFrom.equals("video_device")) {
            	this.channelList = TaskFragment.cloudRequester.getChannelsByDeviceId(bundleDeviceSn);
                if(this.channelList != null) {
                   for(i = 0; i < this.channelList.size(); ++i) {
                      if(((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)this.channelList.get(i)).deviceId.equals(bundleDeviceSn) && Integer.parseInt(((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)this.channelList.get(i)).channelId) == 0) {
                    	 this.selectedChannelIndex = i;
                         break;
                      }
                   }
                }
             }
         } else {
            int account_id = TaskFragment.cloudRequester.indexOfAccount(deviceAccount);
            TaskFragment.cloudRequester.selectAccount(account_id);
            this.channelList = TaskFragment.cloudRequester.getChannels(account_id);
         }
      }

      (new StringBuilder()).append("onCreate  selectedChannel=").append(this.selectedChannelIndex).append(" date=").append(this.requestFormat.format(calendar.getTime()));
      this.playbackDate = calendar.getTime();
      // Guards against a missing list or an index past its end; selectedChannel then stays null.
      if(this.channelList != null && this.channelList.size() > this.selectedChannelIndex) {
    	  this.selectedChannel = (DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)this.channelList.get(this.selectedChannelIndex);
      }
      // The query window is built from the same calendar that set playbackDate.
      this.updateTimeRange(calendar);

   }

   /**
    * Sizes the container and attaches the playback window to record_window_content, then finds and
    * wires every control. The first query runs only once a channel is known, and the date label
    * shows playbackDate.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.fragment_media_record, container, false);
      this.windowContainer = (ViewGroup)this.rootView.findViewById(R.id.record_window);
      this.updateWindowLayout(this.getResources().getConfiguration().orientation);
      this.playbackWindow.initPlayWindow(this.getActivity(), (ViewGroup)this.rootView.findViewById(R.id.record_window_content), 0, false);
      this.setPlaybackListeners(this.playbackWindow);
      this.playMsgText = (TextView)this.rootView.findViewById(R.id.record_play_msg);
      this.portBottomMenu = (LinearLayout)this.rootView.findViewById(R.id.record_bottom_port);
      this.portMenu = (LinearLayout)this.rootView.findViewById(R.id.record_menu_port);
      this.landMenu = (LinearLayout)this.rootView.findViewById(R.id.record_menu_land);
      this.playPausePort = (ImageView)this.rootView.findViewById(R.id.record_play_pause_port);
      this.playPauseLand = (ImageView)this.rootView.findViewById(R.id.record_play_pause_land);
      this.startTimePort = (TextView)this.rootView.findViewById(R.id.record_startTime_port);
      this.startTimeLand = (TextView)this.rootView.findViewById(R.id.record_startTime_land);
      this.scalePort = (ImageView)this.rootView.findViewById(R.id.record_scale_port);
      this.scaleLand = (ImageView)this.rootView.findViewById(R.id.record_scale_land);
      this.selectDatePort = (TextView)this.rootView.findViewById(R.id.record_selectdate_port);
      this.selectDateLayout = (LinearLayout)this.rootView.findViewById(R.id.llSelectDateTime);
      this.selectChannelText = (TextView)this.rootView.findViewById(R.id.tvSelectChannel);
      this.selectChannelLayout = (LinearLayout)this.rootView.findViewById(R.id.llSelectChannel);
      this.soundLand = (ImageView)this.rootView.findViewById(R.id.record_play_sound_land);
      this.soundPort = (ImageView)this.rootView.findViewById(R.id.record_play_sound_port);
      this.progressBar = (ProgressBar)this.rootView.findViewById(R.id.record_play_progress);
      this.speedLand = (ImageView)this.rootView.findViewById(R.id.change_speed_land);
      this.speedPort = (ImageView)this.rootView.findViewById(R.id.change_speed_port);
      // The speed buttons start gone (8), though they still get the click listener below.
      this.speedLand.setVisibility(8);
      this.speedPort.setVisibility(8);
      this.plusMinuteLand = (ImageView)this.rootView.findViewById(R.id.record_play_1plus_land);
      this.plusMinutePort = (ImageView)this.rootView.findViewById(R.id.record_play_1plus_port);
      this.minusMinuteLand = (ImageView)this.rootView.findViewById(R.id.record_play_1minus_land);
      this.minusMinutePort = (ImageView)this.rootView.findViewById(R.id.record_play_1minus_port);
      this.playMsgText.setOnClickListener(this);
      this.playPausePort.setOnClickListener(this);
      this.playPauseLand.setOnClickListener(this);
      this.scalePort.setOnClickListener(this);
      this.scaleLand.setOnClickListener(this);
      this.selectDateLayout.setOnClickListener(this);
      this.selectChannelLayout.setOnClickListener(this);
      this.speedLand.setOnClickListener(this);
      this.speedPort.setOnClickListener(this);
      this.soundPort.setOnClickListener(this);
      this.soundLand.setOnClickListener(this);
      this.plusMinuteLand.setOnClickListener(this);
      this.plusMinutePort.setOnClickListener(this);
      this.minusMinuteLand.setOnClickListener(this);
      this.minusMinutePort.setOnClickListener(this);
      if(this.selectedChannel != null) {
    	  this.selectChannelText.setText(this.selectedChannel.channelName);
    	  this.queryRecords(false);
      }
      String mSelectedTimeText = this.displayFormat.format(this.playbackDate);
      this.selectDatePort.setText(mSelectedTimeText);
      return this.rootView;
   }

   public void onDestroyView() {
      super.onDestroyView();
      // Releases the window attached in onCreateView.
      this.playbackWindow.uninitPlayWindow();
   }

   public void onPause() {
      super.onPause();
      // Leaving the screen always stops the stream and sound and sets the state to STOP.
      this.resetPlayback(-1);
   }

   public void onResume() {
      super.onResume();
      // Records this screen as the current one in TaskFragment.
      TaskFragment.currentScreen = Screen.VIDEO_PLAYBACK;
   }

   @Override
   public void onRecordsLoaded(LocalRecordsData.Response data) {
      if(this.isAdded()) {
    	 recordList = toRecordList(data);
         if(this.recordList != null && this.recordList.size() > 0) {
        	(new StringBuilder()).append("loadRecordList mRecordList.size:").append(this.recordList.size());
        	this.initSeekBarAndTime();
        	this.playSelectedRecord();
         } else {
        	this.resetPlayback(-1);
        	this.progressBar.setVisibility(4);
        	Toast.makeText(this.getActivity(), R.string.toast_playback_no_records, Toast.LENGTH_SHORT).show();
         }
      }
   }

   public static enum LoadState {
	  UNBEGIN,
	  ING,
	  FINISH,
	  ERROR;

      private LoadState() {
      }
   }

   public static enum RecordAction {
	   START,
	   STOP;

      private RecordAction() {
      }
   }

   /**
    * States kept in playState; ERROR is set only by onPlayFail.
    */
   public static enum PlayState {
	   PLAY,
	   PAUSE,
	   ERROR,
	   STOP;

      private PlayState() {
      }
   }
}
