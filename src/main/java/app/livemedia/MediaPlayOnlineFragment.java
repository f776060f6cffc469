/*
 * Shows live video from a list of camera channels in four reused play windows, paging through the
 * channels four at a time, and runs per-channel actions: sound, talkback, recording, snapshots,
 * stream quality and PTZ moves. loadArguments picks the channel list, selected channel, page and
 * layout from the launch bundle. onCreateView then builds the windows with initPlayWindows and
 * places them with updateGridLayout, and onActivityCreated attaches PlayEventHandler, whose
 * callbacks page, zoom, select and stop windows. A channel's index is (pageIndex - 1) * 4 plus its
 * window index, and its window is the channel index modulo 4. liveState keeps the playing, sound,
 * record and quality flags per channel index, and the actions read them before acting; onResume
 * starts the visible streams and onPause stops them and any talk.
 */
package app.livemedia;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;
import com.lorreno.opensdk.media.LCOpenSDK_ParamTalk;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.LCOpenSDK_Talk;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mm.android.deviceaddmodule.mobilecommon.utils.LogUtil;
import com.syvoria.proto.LiveInfoResponse;
import com.syvoria.unica.TaskFragment;
import com.syvoria.unica.R;
import com.syvoria.unica.Screen;
import com.syvoria.unica.VideoAccount;
import com.syvoria.video.openapi.entity.ControlMovePTZData;
import com.syvoria.video.openapi.entity.DeviceDetailListData;
import com.syvoria.video.view.LcCloudRudderView;

import java.util.ArrayList;
import java.util.List;

import mediafile.MediaFileUtil;
import com.syvoria.unica.DeviceApi;
import ptz.PtzDirection;

public class MediaPlayOnlineFragment extends BaseFragment implements View.OnClickListener {
    private static final boolean DBG = true;
    private static final String TAG = "Syvoria_MediaPlayOnlineFg";

    String pendingName = null;

    /**
     * Layout codes held in displayMode and lastDisplayMode: LAYOUT_ONE gives a one-column grid
     * with one cell, LAYOUT_FOUR a two-column grid with four cells, as set in updateGridLayout.
     */
    public static final int LAYOUT_ONE = 1;
    public static final int LAYOUT_FOUR = 2;
    /**
     * Lower bound on the number of liveState entries built in initPlayWindows; the number of play
     * windows stays four.
     */
    public static final int MAX_SPLIT_WINDOW_NUM = 16;
    /**
     * Main-thread handler for the delayed hidePtzRunnable and hideTipRunnable; removeCallbacks
     * before each post keeps at most one pending copy of each.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    Bundle launchArgs;
    /**
     * Talkback state: talk_opening from startTalk until onTalkResult, talk_open after a successful
     * result, talk_close after stopTalk; onClick and onPause treat opening and open alike.
     */
    private enum TalkState { talk_close, talk_opening, talk_open};
    private ImageView landMode;
    private ImageView landSound;
    private ImageView landLayout;
    private ImageView landSnapshot;
    private ImageView landTalk;
    private ImageView landRecord;
    private ImageView landPtz;
    private ImageView landScale;
    private ImageView portraitMode;
    private ImageView portraitSound;
    private ImageView portraitLayout;
    private ImageView portraitScale;
    private ImageView ptzEnlarge;
    private ImageView ptzNarrow;
    private ImageView ptzClose;
    private ImageView landPlayPause;
    private ImageView portraitPlayPause;
    private LinearLayout landMenu;
    private LinearLayout portraitMenu;
    private TextView quadNum;
    private LinearLayout mainLayout;
    private RelativeLayout mainPtzPanel;
    private LinearLayout rootLayout;
    private ImageView mainSnapshot;
    private ImageView mainTalk;
    private ImageView mainRecord;
    private ImageView mainPtz;
    private RelativeLayout landPtzPanel;
    private ImageView landPtzEnlarge;
    private ImageView landPtzNarrow;
    /**
     * True while a PTZ panel should be shown; onOrientationChanged uses it to pick the landscape
     * or the portrait panel after a rotation.
     */
    private boolean ptzOpen = false;
    private DeviceApi playerService = DeviceApi.getInstance().getPtzController();
    /**
     * Direction of the move now running from a rudder, or null when none; a change back to null
     * sends a stop.
     */
    private PtzDirection lastPtzDirection = null;
    private TalkState talkState;
    /**
     * Current layout code; lastDisplayMode keeps the grid layout to return to after a double-tap
     * zoom, with 0 meaning there is none.
     */
    private int displayMode;
    /**
     * Cell count and column count of the grid, both derived from displayMode in updateGridLayout.
     */
    private int gridItemCount = LAYOUT_ONE;
    private int gridDivisor;
    private int lastDisplayMode;
    /**
     * Channel index taken by the last startTalk; while it is still -1, stopTalk returns before any
     * SDK call.
     */
    private int talkChannel = -1;
    /**
     * Index into channels, not a window index, of the channel that actions apply to; its window is
     * selectedChannel % 4 on page selectedChannel / 4 + 1.
     */
    private int selectedChannel;
    /**
     * Read from playback_time in the launch bundle, 0 when the key is absent.
     */
    long playbackTime = -1;
    private String deviceSn;
    /**
     * An empty videoAccount sends loadArguments down the device-serial path, where comingFrom
     * chooses between the notification and device cases.
     */
    private String videoAccount;
    private String comingFrom;
    /**
     * When true, the next onResume clears it and starts no stream.
     */
    private boolean skipNextResume;
    /**
     * Channel number from the bundle; the notification path compares it with each channel's parsed
     * channelId.
     */
    private int channelId = -1;
    /**
     * Posted on handler: hidePtzRunnable hides the landscape menu and PTZ panel, hideTipRunnable
     * hides the page text.
     */
    Runnable hidePtzRunnable;
    Runnable hideTipRunnable;
    /**
     * Parallel lists with four entries each, indexed by window 0 to 3: the frame that holds a play
     * window, its loading spinner and its selection border.
     */
    protected ArrayList framelayouts = new ArrayList();
    private ArrayList progressBars = new ArrayList();
    private ArrayList selectImages = new ArrayList();
    /**
     * Portrait and landscape PTZ pads; bindRudderListeners gives both the same listener.
     */
    private LcCloudRudderView ptzRudder;
    private LcCloudRudderView landRudder;
    /**
     * Channels in paging order; page p holds indices (p - 1) * 4 to (p - 1) * 4 + 3.
     */
    private List<DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean> channels = new ArrayList();
    /**
     * Path of the latest recording file, rebuilt on each startRecord2.
     */
    private String recordPath = null;
    /**
     * Device record of the selected channel, looked up again when the selection changes; its
     * catalog decides whether talk and PTZ abilities come from the channel or from the device.
     */
    private DeviceDetailListData.ResponseData.DeviceListBean device;
    /**
     * One talk listener, set on LCOpenSDK_Talk by startTalk and cleared by stopTalk.
     */
    private TalkEventHandler talkListener = new TalkEventHandler();
    /**
     * Per-channel flags isPlaying, isOpenSound, isRecord and bateMode, indexed by channel index
     * and padded past the last channel; built by initPlayWindows.
     */
    LiveInfoResponse liveState;
    private View rootView;
    /**
     * 1-based page number; it is 0 only when the notification path finds no channels.
     */
    int pageIndex;

    /**
     * Both pads share one listener object, so portrait and landscape moves are tracked through the
     * same lastPtzDirection.
     */
    private void bindRudderListeners() {
        LcCloudRudderView.RudderListener rudderListener = new LcCloudRudderView.RudderListener() {
            @Override
            public void onTouchBegin() {

            }

            @Override
            public void onDirectionChanged(PtzDirection direction) {
                // Each change restarts the 10-second countdown that hides the landscape menu and
                // PTZ panel.
                resetHideTimer();
                // Releasing the pad reports null: a stop is sent for the selected channel and
                // lastPtzDirection is cleared so the next direction starts a new move.
                if (direction == null && lastPtzDirection != null) {
                    //UI angulos 8: stop
                    sendPtzMove(lastPtzDirection, 200, true);
                    lastPtzDirection = null;
                } else {
                    // A move is sent only when the direction differs from the current one, so
                    // holding the pad steady sends one move with duration 30000 instead of one per
                    // callback; a switch such as Up to Left sends the new move with no stop in
                    // between.
                    if (direction != lastPtzDirection) {
                        //UI 8 angulos -> movesocket real direction PTZ
                        lastPtzDirection = direction;
                        sendPtzMove(lastPtzDirection, 30000, false);
                    }
                }
            }

            @Override
            public void onTouchEnd() {
            }

            @Override
            public void onDirectionTapped(PtzDirection direction) {
                // A tap sends one short move with duration 200 and leaves lastPtzDirection
                // unchanged.
                sendPtzMove(direction, 200, false);
            }
        };
        ptzRudder.setRudderListener(rudderListener);
        landRudder.setRudderListener(rudderListener);
    }

    /**
     * Shows or hides the selection border of window i (0 to 3). In LAYOUT_ONE it does nothing, so
     * the single view has no border; displayMode is read when the runnable runs, which is at once
     * when called on the UI thread.
     */
    private void setWindowSelected(int i, final boolean z) {
        getActivity().runOnUiThread( new Runnable() {
                public void run() {
                    if (DBG)
                        new StringBuilder().append("selectViewInGrid indexWin=").append(i).append(" select=").append(z);
                    if (MediaPlayOnlineFragment.this.displayMode == LAYOUT_ONE)
                        return;

                    ((ImageView) selectImages.get(i)).setVisibility(z?View.VISIBLE:View.INVISIBLE);
                }
            }
        );
    }

    /**
     * Landscape only: a tap on the video hides the menu and PTZ panel together, or shows the menu
     * and, when PTZ is open, the panel; either way the hide timer restarts.
     */
    private void toggleLandPtzPanel() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        if (landMenu.getVisibility() == View.VISIBLE) {
            landMenu.setVisibility(View.GONE);
            landPtzPanel.setVisibility(View.GONE);
        } else {
            if (this.ptzOpen) {
                landPtzPanel.setVisibility(View.VISIBLE);
            }
            landMenu.setVisibility(View.VISIBLE);
        }
        resetHideTimer();
    }

    /**
     * Opens or closes the PTZ panel for the selected channel, after checking its ability string
     * for a PTZ or PT marker.
     */
    private void togglePtzPanel() {
        // For an NVR the ability comes from the selected channel, for an IPC from the device; any
        // other catalog keeps "IPC", which holds none of the markers and so ends in the no-PTZ
        // toast.
        String ability = "IPC";
        if(device.catalog.contains("NVR")) {
            ability = ((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).ability;
        } else if(device.catalog.contains("IPC")) {
            ability = device.ability;
        }

        if( !(ability.contains("PTZ")||ability.contains("PT")||ability.contains("PT1")) ) {
            toast(R.string.video_no_ptz);
            return;
        }

        RelativeLayout ptzPanel = null;

        // Closing hides both panels; the portrait button bar is shown again only in portrait, and
        // onOrientationChanged restores it when rotating back.
        if( ptzOpen ) {
            if( DBG )
                new StringBuilder().append("onClick view ").append("live_ptz closeing ptz selectedChannel=").append(this.selectedChannel);

            this.landPtzPanel.setVisibility( View.GONE );
            this.mainPtzPanel.setVisibility( View.GONE );
            if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
                this.mainLayout.setVisibility( View.VISIBLE );

            ptzOpen = false;

            // Both PTZ icons change together so the state reads right after a rotation.
            this.mainPtz.setImageResource(R.drawable.ic_live_ptz_n);
            this.landPtz.setImageResource(R.drawable.ic_live_ptz_n);
        } else {
            if( DBG )
                new StringBuilder().append("onClick view ").append("live_ptz opening ptz selectedChannel=").append(this.selectedChannel);

            // Opening shows the panel of the current orientation and hides the portrait button bar
            // in either orientation.
            if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                ptzPanel = this.landPtzPanel;
            } else {
                ptzPanel = this.mainPtzPanel;
            }

            ptzPanel.setVisibility( View.VISIBLE );

            ptzOpen = true;

            this.mainPtz.setImageResource(R.drawable.ic_live_ptz_h);
            this.landPtz.setImageResource(R.drawable.ic_live_ptz_h);
            this.mainLayout.setVisibility( View.GONE );
        }
    }

    /**
     * Sends one move command for the selected channel through playerService; speed is stored as
     * the command's duration.
     */
    private void sendPtzMove(PtzDirection direction, long speed, boolean isStop) {
        String directionStr = "";
        // Each of the four directions maps to a fixed operation code, sent as a string.
        if(direction == PtzDirection.Left)
            directionStr = "2";
        else if(direction == PtzDirection.Right)
            directionStr = "3";
        else if(direction == PtzDirection.Up)
            directionStr = "0";
        else if(direction == PtzDirection.Down)
            directionStr = "1";
        // A stop replaces whatever direction was passed, so the stop code does not depend on it.
        if(isStop)
            directionStr = "10";
        ControlMovePTZData controlMovePTZData = new ControlMovePTZData();
        // Device and channel ids come from channels[selectedChannel], so the command follows the
        // current selection.
        controlMovePTZData.data.deviceId = ((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).deviceId;
        controlMovePTZData.data.channelId = ((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).channelId;
        controlMovePTZData.data.operation = directionStr;
        controlMovePTZData.data.duration = speed;

        playerService.controlMove(controlMovePTZData);
    }

    public Bundle getLaunchArgs() {
        return launchArgs;
    }

    /**
     * Rotation handling runs on the UI thread. Landscape uses the plain background, the landscape
     * menu and the landscape PTZ panel; portrait uses the portrait menu and shows either the
     * button bar or the PTZ panel, never both. The grid is rebuilt last so the cells fit the new
     * screen size.
     */
    @Override
    protected void onOrientationChanged(final Configuration config) {
        super.onOrientationChanged(config);

        getActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if( config.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                        MediaPlayOnlineFragment.this.rootLayout.setBackgroundColor(getResources().getColor(R.color.background_starting_color));
                        MediaPlayOnlineFragment.this.portraitMenu.setVisibility(View.GONE);
                        MediaPlayOnlineFragment.this.landMenu.setVisibility(View.VISIBLE);
                        // The landscape menu is shown after the rotation and hides itself after 10
                        // seconds.
                        resetHideTimer();
                        MediaPlayOnlineFragment.this.mainPtzPanel.setVisibility( View.GONE );
                        if( MediaPlayOnlineFragment.this.ptzOpen) {
                            landPtzPanel.setVisibility(View.VISIBLE);
                        } else {
                            landPtzPanel.setVisibility(View.GONE);
                        }
                    } else if( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                        MediaPlayOnlineFragment.this.rootLayout.setBackground( getResources().getDrawable(R.drawable.back_shape));
                        MediaPlayOnlineFragment.this.portraitMenu.setVisibility(View.VISIBLE);
                        MediaPlayOnlineFragment.this.landMenu.setVisibility(View.GONE);
                        MediaPlayOnlineFragment.this.landPtzPanel.setVisibility(View.GONE);
                        if( !MediaPlayOnlineFragment.this.ptzOpen ) {
                            mainPtzPanel.setVisibility( View.GONE );
                            mainLayout.setVisibility( View.VISIBLE );
                        } else {
                            mainPtzPanel.setVisibility( View.VISIBLE );
                            mainLayout.setVisibility( View.GONE );
                        }
                    }
                    MediaPlayOnlineFragment.this.updateGridLayout( config.orientation );
                }
            }
        );
    }

    /**
     * Shows the page text, such as "  2/3  " from a swipe, and hides it 5 seconds after the latest
     * call, since the pending hide is removed before a new one is posted.
     */
    public void showTip( String tip ) {
        quadNum.setText(tip);
        quadNum.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideTipRunnable);
        handler.postDelayed(hideTipRunnable, 5000);
    }

    /**
     * Starts audio in one window; returns true only when the SDK returns 0, and onClick sets
     * isOpenSound only in that case.
     */
    public boolean openWindowAudio(int indexWin) {
        if( DBG )
            new StringBuilder().append("openAudio indexWin=").append(indexWin);

        LCOpenSDK_PlayWindow lcWindow = (LCOpenSDK_PlayWindow) this.playWindows.get(indexWin);
        int rc = lcWindow.playAudio();

        return rc == 0;
    }

    /**
     * Checks RECORD_AUDIO before startTalk. Below API 23 permissionOK makes the check's result
     * irrelevant; from API 23 a missing grant ends with a toast and talk stays closed.
     */
    public void startTalkWithPermission() {
        boolean permissionOK = false;
        boolean permissionForbidden = false;
        int apiVersion = Build.VERSION.SDK_INT;

        if (apiVersion < Build.VERSION_CODES.M) {
            permissionOK = true;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionForbidden = true;
        }

        if (!permissionOK && permissionForbidden) {
            toast(getString(R.string.toast_permission_record_audio_forbidden));
            return;
        }

        startTalk();
    }

    /**
     * Receives play-window events; handlers that change views or state do so inside runOnUiThread.
     * Window indices are 0 to 3 and map to channel indices through pageIndex.
     */
    class PlayEventHandler extends LCOpenSDK_EventListener {
        PlayEventHandler() {
        }

        @Override
        public void onWindowDBClick(int win, float x , float y) {
            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if( DBG )
                            new StringBuilder().append("LCOpenSDK_EventListener::onWindowDBClick index=").append(win);

                        // In single mode an open PTZ panel is closed first, because the double tap
                        // then leaves single mode.
                        if( ptzOpen && displayMode == LAYOUT_ONE ) {
                            togglePtzPanel();
                        }

                        // Switches between the single window and the saved grid layout for this
                        // window.
                        toggleWindowZoom(win);
                    }
                }
            );
        }

        @Override
        public void onWindowLongPressBegin(int win, LCOpenSDK_EventListener.Direction direction, float x, float y) {
        }

        @Override
        public void onWindowLongPressEnd(int win) {
        }

        @Override
        public void onZooming(int win, float dscale) {
            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if( DBG )
                        new StringBuilder().append("LCOpenSDK_EventListener::onZooming index=").append(win).append("dscale=").append(dscale);

                        // Pinch zoom is ignored while PTZ is open.
                        if( ptzOpen )
                            return;
                        else
                            ((LCOpenSDK_PlayWindow) playWindows.get(win)).doScale(dscale);
                    }
                }
            );
        }

        @Override
        public void onZoomEnd(int win, LCOpenSDK_EventListener.ZoomType type) {
            if( DBG )
            new StringBuilder().append("onZoomEnd").append(type);
        }

        /**
         * Called when a window's stream starts: marks its channel on the current page as playing,
         * hides the spinner and restores the selected border. Example: window 2 on page 3 marks
         * channel 2 + 2 * 4 = 10.
         */
        @Override
        public void onPlayBegan(final int index) {
            if( DBG ) {
                new StringBuilder().append("index : onPlayBeganaa --------").append(index);
            }

            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if( DBG )
                            new StringBuilder().append("index : onPlayBegan --------").append(index);

                        liveState.liveInfoArrayList.get( index + (pageIndex - 1) * 4 ).isPlaying = true;

                        // The spinner is hidden through taskHandler, and the posted task checks
                        // isAdded and getView because the view may be gone by the time it runs.
                        if( taskHandler != null ) {
                                taskHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if( !isAdded() || getView() == null ) {
                                            return;
                                        }
                                        if( DBG )
                                            new StringBuilder().append("index : onPlayBegan --------").append(index).append(" set INVISIBLE");

                                        ((ProgressBar) progressBars.get(index)).setVisibility(View.INVISIBLE);
                                    }
                                }
                            );
                        }

                        // index is a window index and is compared as it is with selectedChannel, a
                        // channel index; the border then goes to window selectedChannel % 4.
                        if( index == selectedChannel ) {
                            setWindowSelected( selectedChannel % 4, true );
                        }
                    }
                }
            );
        }

        @Override
        public void onStreamCallback(int win, byte[] data, int length) {
        }

        /**
         * Decides from the result type and code whether to stop this window; a stop here shows no
         * error tip (-1) and passes false to stopRtspReal.
         */
        @Override
        public void onPlayerResult(final int win, final String error, final int type) {
            if(DBG) {
                new StringBuilder().append("onPlayerResult indexWin : ").append(win).append("  code : ").append(error).append(" resultSource : ").append(type);
            }

            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Stop on type 99 always, on type 5 for any code other than "1000", "0"
                        // and "4000", and on type 0 only for "0", "1", "3" and "7"; other types
                        // never stop. Example: type 5 with "2" stops, type 0 with "2" does not.
                        boolean needStop = false;
                        if (type == 99) {
                            needStop = true;
                        } else if (type == 5 && (!error.equals("1000") && !error.equals("0") && !error.equals("4000"))) {
                            needStop = true;
                        } else if (type == 0) {
                            needStop = error.equals("0") || error.equals("1") || error.equals("3") || error.equals("7");
                        }

                        // getView is checked so no stop runs after the view is destroyed.
                        if (needStop && getView() != null) {
                            stopSingle(win, (pageIndex - 1) * 4 + win, -1, false);
                        }
                    }
                }
            );
        }

        /**
         * Swipe paging, only in LAYOUT_FOUR; in single mode it returns true at once and does
         * nothing else. A right swipe goes to the previous page and a left swipe to the next.
         */
        @Override
        public boolean onSlipBegin(int win, LCOpenSDK_EventListener.Direction d, float x, float y) {
            if( displayMode != LAYOUT_FOUR ) {
                return true;
            }

            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if( !ptzOpen ) {
                            ((LCOpenSDK_PlayWindow) playWindows.get(win)).getScale();
                        }

                        // Page count rounds up: 10 channels give 10 / 4 + 1 = 3 pages, 8 channels
                        // give 2.
                        int total = channels.size() / 4 + (channels.size() % 4 > 0 ? 1 : 0);

                        if (d == LCOpenSDK_EventListener.Direction.Right) {
                            // On the first page a right swipe changes nothing.
                            if(pageIndex == 1)
                                return;
                            // Order matters: the old border is cleared and the four old slots are
                            // stopped with their channel indices while pageIndex still names the
                            // old page; only then does pageIndex move and the new page start.
                            // Stopping after the change would clear the flags of the wrong
                            // channels.
                            setWindowSelected( selectedChannel % 4, false );

                            for (int i = 0; i < 4; i++) {
                                stopSingle(
                                        i,
                                        (pageIndex - 1) * 4 + i,
                                        -1,
                                        false);
                            }

                            pageIndex--;
                            showTip("  " + pageIndex  + "/" + total + "  ");

                            // The selection moves to the first channel of the new page, e.g. page
                            // 2 selects channel 4 in window 0.
                            selectedChannel = (pageIndex - 1) * 4;
                            setWindowSelected( selectedChannel % 4, true);

                            // playSingle skips slots past the last channel, so page 3 of 10
                            // channels starts windows 0 and 1 only; stopSingle still runs on all
                            // four slots, which the padding of liveState to a multiple of four
                            // allows.
                            updateGridLayout(getResources().getConfiguration().orientation);
                            for ( int i = 0; i < 4; i++) {
                                playSingle(
                                        i,
                                        (pageIndex - 1) * 4 + i,
                                        -1
                                );
                            }
                        }

                        if (d == LCOpenSDK_EventListener.Direction.Left) {
                            // On the last page a left swipe changes nothing.
                            if (pageIndex == total) {
                                return;
                            }

                            // Same stop, move, start order as the right swipe, with pageIndex
                            // going up.
                            setWindowSelected( selectedChannel % 4, false );

                            for ( int i = 0; i < 4; i++) {
                                stopSingle(
                                        i,
                                        (pageIndex - 1) * 4 + i,
                                        -1,
                                        false
                                );
                            }

                            pageIndex++;
                            showTip("  " + pageIndex  + "/" + total  + "  ");

                            selectedChannel = (pageIndex - 1) * 4;
                            setWindowSelected( selectedChannel % 4, true );

                            updateGridLayout(getResources().getConfiguration().orientation);
                            for (int i = 0; i < 4; i++) {
                                playSingle(
                                        i,
                                        (pageIndex - 1) * 4 + i,
                                        -1
                                );
                            }
                        }
                    }
                }
            );
            // Returned right after handing the paging work to runOnUiThread.
            return false;
        }

        @Override
        public void onSlipping(int win, LCOpenSDK_EventListener.Direction d, float x, float y, float dx, float dy) {
            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if( DBG )
                            new StringBuilder().append("LCOpenSDK_EventListener::onSlipping isPTZOpen=").append(ptzOpen).append("visbility=").append(landPtzPanel.getVisibility());

                        // Panning happens when PTZ is closed, or when it is open but the landscape
                        // PTZ panel is hidden: with ptzOpen true and the panel GONE the test is
                        // true == true; with the panel shown it is true == false and the drag is
                        // ignored.
                        if( !ptzOpen || (ptzOpen==(landPtzPanel.getVisibility()==View.GONE)) ) {
                            int indexWinInWin = win%4;
                            // Only a zoomed window, with scale above 1.0, is moved.
                            if (((LCOpenSDK_PlayWindow) playWindows.get(indexWinInWin)).getScale() > 1.0f)
                                ((LCOpenSDK_PlayWindow) playWindows.get(indexWinInWin)).doTranslate(dx, dy);
                        }
                    }
                }
            );
        }

        @Override
        public void onSlipEnd(int win, LCOpenSDK_EventListener.Direction d, float x, float y) {
            if( DBG ) //ptz
            new StringBuilder().append("LCOpenSDK_EventListener::onSlipEnd isPTZOpen=").append(ptzOpen);
        }

        /**
         * A tap on a window toggles the landscape menu and, in the grid, selects that window's
         * channel.
         */
        @Override
        public void onControlClick(final int win, float x, float y) {
            if( DBG )
            new StringBuilder().append("LCOpenSDK_EventListener::onControlClick var1=").append(win).append(" var2=").append(x).append(" var3=").append(y).append(" selectedChannel=").append(selectedChannel);

            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        toggleLandPtzPanel();

                        // Example: a tap on window 3 on page 2 selects channel 3 + 1 * 4 = 7.
                        int newSelectedChannel = win + (pageIndex - 1) * 4;

                        // Empty slots past the last channel are ignored; device is looked up again
                        // so ability checks follow the new channel.
                        if( displayMode != LAYOUT_ONE && newSelectedChannel < channels.size()) {
                            setWindowSelected(selectedChannel % 4, false);
                            setWindowSelected(newSelectedChannel % 4, true);
                            selectedChannel = newSelectedChannel;
                            device = TaskFragment.cloudRequester.getDeviceByDeviceId(channels.get(selectedChannel).deviceId);
                        }
                    }
                }
            );
        }
    }

    /**
     * Double tap on window indexWin: from single mode it returns to lastDisplayMode and restarts
     * the other slots of the page; from the grid it enlarges that window's channel and stops the
     * other slots. The selected channel keeps playing both ways, since its window is neither
     * stopped nor restarted.
     */
    private void toggleWindowZoom(int indexWin) {
        if( DBG )
            new StringBuilder().append("LCOpenSDK_EventListener::dbClick indexWin=").append(indexWin);

        // A tap on an empty slot, whose channel index is past the end, does nothing.
        int indexChannel = indexWin + (pageIndex - 1) * 4;

        if(indexChannel >= channels.size()) {
            return;
        }

        if(displayMode == LAYOUT_ONE) {//已经最大，还原
            // lastDisplayMode 0, as loadArguments sets it for the device and account paths, means
            // there is no grid to go back to, so only the menu part below runs.
            if( lastDisplayMode > 0 ) {
                displayMode = lastDisplayMode;

                updateGridLayout(getResources().getConfiguration().orientation);

                // Example: page 1 with selected channel 2: windows 0, 1 and 3 lose their borders
                // and start channels 0, 1 and 3, then window 2 gets the border.
                for( int ii = 0; ii < 4; ii++ ) {
                    int i = (pageIndex - 1) * 4 + ii;
                    if( i != selectedChannel ) {
                        setWindowSelected(ii % 4, false);
                        playSingle(
                                ii,
                                i,
                                -1
                        );
                    }
                }
                setWindowSelected(selectedChannel % 4, true);
            }
        } else {
            // enlarge the selected window to single mode
            selectedChannel = indexChannel;
            device = TaskFragment.cloudRequester.getDeviceByDeviceId(channels.get(selectedChannel).deviceId);
            // Saved before displayMode changes so the next double tap can return to it.
            lastDisplayMode = displayMode;

            // The three other slots of the page are stopped; updateGridLayout then puts the
            // selected window's frame in the single cell.
            for( int ii = 0; ii < 4; ii++ ) {
                int i = (pageIndex - 1) * 4 + ii;
                if( i != selectedChannel ) {
                    stopSingle(
                            ii,
                            i,
                            -1,
                            false
                    );
                }
            }

            displayMode = LAYOUT_ONE;

            updateGridLayout( getResources().getConfiguration().orientation );
        }

        //show controller
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            // The landscape menu appears after the change and hides itself after 10 seconds.
            landMenu.setVisibility( View.VISIBLE );
            resetHideTimer();
        }
    }

    /**
     * Records the stream of window indexWin into a new file named after the selected channel.
     * Returns false with a toast when the selected channel is not playing or the SDK returns
     * non-zero; the caller sets isRecord on success.
     */
    public boolean startRecord2(final int indexWin) {
        if (!liveState.liveInfoArrayList.get(selectedChannel).isPlaying) {
            toast(getString(R.string.video_monitor_video_record_failed));
            return false;
        }

        // Dashes are removed from the channel name before it becomes part of the file path.
        String name = channels.get(selectedChannel).channelName.replace("-", "");

        recordPath = MediaFileUtil.buildMediaPath(
                MediaFileUtil.MediaType.DHVideo,
                name
        );

        LogUtil.debugLog(TAG, "startRecord videopath:::----start" + recordPath);

        int outcome = ((LCOpenSDK_PlayWindow) playWindows.get(indexWin)).startRecord(recordPath, 1, Integer.MAX_VALUE);

        // Any result other than 0 counts as failure, so onClick leaves isRecord false and the
        // icons idle.
        if(outcome != 0) {
            toast(R.string.video_monitor_video_record_failed);
            return false;
        }

        return true;
    }

    /**
     * Plays the shutter sound, saves a gallery snapshot of window indexWin through captureImage
     * and toasts the result; the file is named after the selected channel. Both snapshot icons are
     * set to the highlighted image before the capture and back after it.
     */
    public void takeSnapshot( int indexWin ) {
        MediaActionSound mediaActionSound = new MediaActionSound();
        mediaActionSound.play( MediaActionSound.SHUTTER_CLICK );

        mainSnapshot.setImageResource(R.drawable.ic_live_snapshot_h);
        landSnapshot.setImageResource(R.drawable.ic_live_snapshot_h);

        // captureImage returns the file path, or null when the SDK snapshot fails.
        if (captureImage(true, indexWin, selectedChannel) != null) {
            Toast.makeText(getContext(), getResources().getString(R.string.video_monitor_image_capture_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.video_monitor_image_capture_failed), Toast.LENGTH_SHORT).show();
        }

        mainSnapshot.setImageResource(R.drawable.ic_live_snapshot_n);
        landSnapshot.setImageResource(R.drawable.ic_live_snapshot_n);
    }

    /**
     * Talkback callbacks; every one but onTalkResult only forwards to the base listener.
     */
    class TalkEventHandler extends LCOpenSDK_TalkerListener {
        public TalkEventHandler() {
        }

        @Override
        public void onAudioReceive(byte[] data, int length, int audioFormat, int sampleRate, int bitsPerSample) {
            super.onAudioReceive(data, length, audioFormat, sampleRate, bitsPerSample);
        }

        @Override
        public void onAudioRecord(byte[] data, int length, int audioFormat, int sampleRate, int bitsPerSample) {
            super.onAudioRecord(data, length, audioFormat, sampleRate, bitsPerSample);
        }

        @Override
        public void onDataLength(int length) {
            super.onDataLength(length);
        }

        @Override
        public void onTalkPlayReady() {
            super.onTalkPlayReady();
        }

        @Override
        public void onTalkResult(String error, int type) {
            if( DBG )
            new StringBuilder().append("onTalkResult......error=").append(error).append("type=").append(type);

            super.onTalkResult(error, type);

            // status is true only when type is not 99 and error is "4": "4" already differs from
            // "-1000", "0", "1" and "3", so those tests do not change the outcome. Any other code,
            // or type 99, leads to stopTalk.
            final boolean status = type != 99
                    && !error.equals("-1000")
                    && !error.equals("0")
                    && !error.equals("1")
                    && !error.equals("3")
                    && error.equals("4");

            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // A failed result resets talk through stopTalk; success marks talk open
                        // and switches both talk icons.
                        if (!status) {
                            stopTalk();
                        } else {
                            talkState = TalkState.talk_open;
                            toastWithImg(getString(R.string.video_monitor_media_talk), R.drawable.ic_live_talk_h);
                            mainTalk.setImageResource(R.drawable.ic_live_talk_active);
                            landTalk.setImageResource(R.drawable.ic_live_talk_h);
                        }
                    }
                }
            );
        }
    }

    /**
     * Stops audio in one window; returns true only when the SDK returns 0. stopSingle clears
     * isOpenSound whatever this returns.
     */
    public boolean closeAudio(int indexWin) {
        if( DBG )
            new StringBuilder().append("closeAudio indexWin=").append(indexWin);

        LCOpenSDK_PlayWindow playWind = (LCOpenSDK_PlayWindow) this.playWindows.get(indexWin);

        int rc = playWind.stopAudio();

        return (rc == 0);
    }

    /**
     * Starts the live stream of channel indexChan in window indexWin (0 to 3); a slot past the
     * last channel is left as it is.
     */
    public void playSingle(int indexWin, int indexChan, int var3) {
        if (DBG) {
            new StringBuilder().append("playSingle: --------------index indexWin=").append(indexWin).append(" indexChan=").append(indexChan);
        }

        if(indexChan>=channels.size()) {
            return;
        }

        // The spinner shows from here until onPlayBegan or stopSingle hides it.
        ProgressBar pBar = (ProgressBar)this.progressBars.get(indexWin);
        pBar.setVisibility(View.VISIBLE);

        LCOpenSDK_PlayWindow mPlayWin = (LCOpenSDK_PlayWindow) this.playWindows.get(indexWin);

        DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean channelInfo = this.channels.get(indexChan);

        if (DBG) {
            new StringBuilder().append("mPlayWin.playRtspReal channelInfo.getIndex()=").append(channelInfo.channelId).append("LCDeviceEngine.newInstance().accessToken=").append(LCDeviceEngine.newInstance().accessToken).append("channelInfo.deviceId=").append(channelInfo.deviceId);
        }

        // isOpt is true in either layout and false only while displayMode holds neither code.
        boolean isOpt = (displayMode == LAYOUT_ONE || displayMode == LAYOUT_FOUR);

        // The request takes the access token, the device id twice, the channel number parsed from
        // channelId, and this channel's quality and sound flags from liveState; Integer.parseInt
        // throws on a non-numeric channelId.
        LCOpenSDK_ParamReal paramReal = new LCOpenSDK_ParamReal(
                LCDeviceEngine.newInstance().accessToken,
                channelInfo.deviceId,
                Integer.parseInt(channelInfo.channelId),
                channelInfo.deviceId,
                "",
                liveState.liveInfoArrayList.get(indexChan).bateMode,
                isOpt,
                liveState.liveInfoArrayList.get(indexChan).isOpenSound,
                -1,
                channelInfo.productId
        );

        if(DBG) {
            new StringBuilder().append("mPlayWin.playRtspReal \naccessToken=").append(LCDeviceEngine.newInstance().accessToken)
                    .append("\ndeviceId=").append(channelInfo.deviceId)
                    .append("\nchannel=").append(Integer.parseInt(channelInfo.channelId))
                    .append("\npsk=").append(channelInfo.deviceId)
                    .append("\nplaytoken=").append((Object) null)
                    .append("\nbateMode=").append(liveState.liveInfoArrayList.get(indexChan).bateMode)
                    .append("\nisOpt=").append(isOpt)
                    .append("\nisOpenSound=").append(liveState.liveInfoArrayList.get(indexChan).isOpenSound)
                    .append("\nimageResolution=").append(-1);
        }

        mPlayWin.playRtspReal(paramReal);
    }

    // one window for zero or one channel, four otherwise
    private int layoutForChannelCount(int count) {
        return count != 0 && count != 1 ? LAYOUT_FOUR : LAYOUT_ONE;
    }

    /**
     * Reads the launch bundle and sets channels, selectedChannel, pageIndex, displayMode,
     * lastDisplayMode and device. Without a video_account, the device serial picks the account and
     * comingFrom picks the path; with one, all channels of that account are shown from channel 0.
     * When no account is found it calls onBackPressed and returns, leaving those fields unchanged.
     */
    public void loadArguments(Bundle args) {
        for (String key : args.keySet()) {
            if (DBG)
                new StringBuilder().append("mediaplayonline ").append(key).append(" is a key in the bundle");
        }

        launchArgs = args;
        // Missing keys fall back to -1, empty strings, and 0 for playback_time.
        channelId = launchArgs.getInt("channell_id", -1);//clicking notification
        deviceSn = launchArgs.getString("video_device_sn", "");
        comingFrom = launchArgs.getString("coming_from", "");
        playbackTime = launchArgs.getLong("playback_time", 0);
        videoAccount = launchArgs.getString("video_account", "");

        int index = 0;

        if (videoAccount.isEmpty()) {
            //from notificationhandler
            VideoAccount entry = TaskFragment.cloudRequester.getAccountByEmailVideoDeviceId(deviceSn);

            if (entry == null) {
                onBackPressed();
                return;
            }

            index = TaskFragment.cloudRequester.indexOfAccount(entry.email);
            // The video engine is set up for the account's index before any channel is read from
            // it.
            TaskFragment.cloudRequester.initVideoEngine(index);

            // From a notification: the account's whole channel list is shown in single mode,
            // starting at the channel whose device id and parsed channelId match the bundle.
            if (comingFrom.equals("notification")) {
                channels = entry.getChannelList();
                displayMode = MediaPlayOnlineFragment.LAYOUT_ONE;

                // If no channel matches, selectedChannel keeps its earlier value (0 for a new
                // fragment) and device is not set by this loop.
                for(int i = 0; i < channels.size(); i++) {
                    DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean channel = channels.get(i);
                    if(channel.deviceId.equals(deviceSn) && Integer.parseInt(channel.channelId)==channelId) {
                        selectedChannel = i;
                        device = TaskFragment.cloudRequester.getDeviceByDeviceId(((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(i)).deviceId);
                        break;
                    }
                }

                if( channels.size() > 0 ) {
                    // lastDisplayMode lets a double tap leave single mode; pageIndex is the page
                    // holding the selection, e.g. channel 6 is on page 1 + 6 / 4 = 2.
                    lastDisplayMode = channels.size()==1?MediaPlayOnlineFragment.LAYOUT_ONE:MediaPlayOnlineFragment.LAYOUT_FOUR;
                    pageIndex = (1+(selectedChannel/4));
                } else {
                    // With no channels both stay 0.
                    lastDisplayMode = 0;
                    pageIndex = 0;
                }
            }

            // From a device: only that device's channels, from the first page and first channel,
            // in the layout chosen by channel count.
            if (comingFrom.equals("video_device")) {
                channels = TaskFragment.cloudRequester.getChannelsByDeviceId(deviceSn);

                displayMode = layoutForChannelCount(channels.size());
                lastDisplayMode = 0;
                selectedChannel = 0;
                pageIndex = 1;

                device = TaskFragment.cloudRequester.getDeviceByDeviceId(deviceSn);

                return;
            }
        } else {//from video_account
            // From an account: an unknown account name ends the screen through onBackPressed.
            index = TaskFragment.cloudRequester.indexOfAccount(videoAccount);

            if( index == -1 ) {
                onBackPressed();
                return;
            }

            TaskFragment.cloudRequester.initVideoEngine(index);

            channels = TaskFragment.cloudRequester.getChannels(index);
            displayMode = layoutForChannelCount(channels.size());
            lastDisplayMode = 0;
            selectedChannel = 0;
            pageIndex = 1;
            device = TaskFragment.cloudRequester.getDeviceByDeviceId(channels.get(selectedChannel).deviceId);
        }
    }

    /**
     * Builds one state entry per channel, rounded up to whole pages of four and at least 16, and
     * only four windows, because at most four streams show at a time and windows are reused across
     * pages. Must run before updateGridLayout, which reads
     * framelayouts.
     */
    public void initPlayWindows() {
        liveState = new LiveInfoResponse();
        liveState.liveInfoArrayList = new ArrayList<LiveInfoResponse.LiveInfo>();

        this.playWindows.clear();
        this.framelayouts.clear();
        this.progressBars.clear();

        // Example: 18 channels give (18 + 3) / 4 * 4 = 20 entries; 5 channels give 8, raised to
        // 16.
        int liveInfoCount = Math.max(MAX_SPLIT_WINDOW_NUM, (channels.size() + 3) / 4 * 4);
        for (int i = 0; i < liveInfoCount; i++) {
            LiveInfoResponse.LiveInfo liveInfo = new LiveInfoResponse.LiveInfo();
            // New entries start with quality 1, the value that onClick pairs with the SD icon, and
            // with sound, playback and recording off.
            liveInfo.bateMode = 1;
            liveInfo.isOpenSound = false;
            liveInfo.isPlaying = false;
            liveInfo.isRecord = false;
            liveState.liveInfoArrayList.add(liveInfo);
        }

        // Each of the four frames gets its play window first; the border image and spinner are
        // then added as later children of the FrameLayout, so they draw above the video.
        for (int indexWin = 0; indexWin < 4; indexWin++) {
            FrameLayout frlayout = new FrameLayout( this.getContext() );

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // The 1-pixel margins leave a thin gap between cells.
            params.setMargins(1, 1, 1, 1);
            frlayout.setLayoutParams(params);

            frlayout.setBackgroundColor(Color.BLACK);

            LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();

            playWindow.initPlayWindow(getActivity(), frlayout, indexWin, false);

            Drawable background = getResources().getDrawable(R.drawable.grid_item_border_sel);
            ImageView selectView = new ImageView(getContext());
            selectView.setImageDrawable(background);
            selectView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            selectView.setLayoutParams(params3);
            frlayout.addView(selectView);
            this.selectImages.add(selectView);

            ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmall);
            // The small spinner is scaled further, to a fifth of its size.
            progressBar.setScaleY(0.2f);
            progressBar.setScaleX(0.2f);
            progressBar.setVisibility(View.INVISIBLE);
            this.progressBars.add(progressBar);
            frlayout.addView(progressBar);

            this.playWindows.add(playWindow);
            this.framelayouts.add(frlayout);
        }
    }

    /**
     * Stops the recording in window indexWin and clears the record flag of channel indexChan. It
     * always shows the success toast; the file at recordPath is kept.
     */
    public void stopRecord2(int indexWin, int indexChan) {
        if(DBG)
        new StringBuilder().append("stopRecord index=").append(indexWin);

        ((LCOpenSDK_PlayWindow) this.playWindows.get(indexWin)).stopRecord();

        liveState.liveInfoArrayList.get(indexChan).isRecord = false;

        toast(getString(R.string.video_monitor_video_record_success));

        // Both record icons return to idle so the menu matches in either orientation.
        mainRecord.setImageResource(R.drawable.ic_live_record_n);
        landRecord.setImageResource(R.drawable.ic_live_record_n);
    }

    /**
     * Restarts the 10-second countdown that hides the landscape menu and PTZ panel; called on each
     * interaction that should keep them visible.
     */
    public void resetHideTimer() {
        handler.removeCallbacks(hidePtzRunnable);
        handler.postDelayed(hidePtzRunnable, 10000);
    }

    /**
     * Attaches PlayEventHandler to each window and turns on its touch handling; by this point in
     * the fragment lifecycle onCreateView has filled playWindows.
     */
    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);

        this.windowListener = new PlayEventHandler();

        for (int i = 0; i < playWindows.size(); i++) {
            LCOpenSDK_PlayWindow localLCOpenSDK_PlayWindow = (LCOpenSDK_PlayWindow)this.playWindows.get(i);
            localLCOpenSDK_PlayWindow.setWindowListener(this.windowListener);
            localLCOpenSDK_PlayWindow.openTouchListener();
        }

        onPlayWindowsReady();

        for( int i=0; i < channels.size(); i++ ) {
            DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean chan = (DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(i);

            if( chan != null ) {
                String ability = chan.ability;
                if( DBG )
                    new StringBuilder().append("channelid=").append(i).append("==ability== : ").append(ability);
            }
        }
    }

    /**
     * Click handler for both menus, the portrait button bar and the PTZ panel; each action works
     * on selectedChannel and its window selectedChannel % 4.
     */
    @Override
    public void onClick(View v) {
        if( DBG )
        new StringBuilder().append("onClick view id=").append(v.getId());

        final int id = v.getId();

        switch (id) {
            // PTZ needs a playing channel. In the multi-window layout the selected channel is
            // first enlarged to single-window mode; toggleWindowZoom takes a window index.
            case R.id.live_ptz_land:case R.id.live_main_ptz:
                resetHideTimer();
                // PTZ is refused while the selected channel is not playing.
                if (!liveState.liveInfoArrayList.get(selectedChannel).isPlaying) {
                    return;
                }
                if( displayMode != LAYOUT_ONE ) {
                    toggleWindowZoom(selectedChannel % 4);
                }
                togglePtzPanel();
                break;
            // Closing the portrait PTZ panel also calls toggleWindowZoom, which leaves single mode
            // when a grid layout was saved, then resets the PTZ state directly instead of through
            // togglePtzPanel.
            case R.id.live_main_ptz_close:
                toggleWindowZoom(selectedChannel % 4);
                ptzOpen = false;
                mainPtz.setImageResource(R.drawable.ic_live_ptz_n);
                landPtz.setImageResource(R.drawable.ic_live_ptz_n);
                mainLayout.setVisibility(View.VISIBLE);
                mainPtzPanel.setVisibility(View.GONE);
                break;
            case R.id.live_main_record: case R.id.live_record_land:
                // WRITE_EXTERNAL_STORAGE is checked only on API 23 to 28; below 23 and above 28
                // the action goes ahead without the check, e.g. API 30 passes at once.
                int sdkVersion = Build.VERSION.SDK_INT;
                boolean permissionOK = sdkVersion < Build.VERSION_CODES.M || sdkVersion > 28 || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if( permissionOK ) {
                    // isRecord of the selected channel decides between start and stop.
                    if (!liveState.liveInfoArrayList.get(selectedChannel).isRecord) {
                        // The pending auto-hide is cancelled before the start is tried, so the
                        // landscape menu stays until the next interaction restarts the timer.
                        this.handler.removeCallbacks(hidePtzRunnable);
                        if (startRecord2(selectedChannel % 4)) {
                            toastWithImg(getString(R.string.video_monitor_media_record), R.drawable.ic_live_record_h);
                            // isRecord is set only after startRecord2 succeeds; stopSingle later
                            // reads it to end the recording.
                            liveState.liveInfoArrayList.get(selectedChannel).isRecord = true;
                            mainRecord.setImageResource(R.drawable.ic_live_record_active);
                            landRecord.setImageResource(R.drawable.ic_live_record_h);
                        }
                    } else {
                        stopRecord2(selectedChannel % 4, selectedChannel);
                    }
                } else {
                    toast(getString(R.string.toast_permission_write_sd_forbidden));
                }
                break;
            // Same storage check as recording; the snapshot comes from the selected channel's
            // window.
            case R.id.live_main_snapshot: case R.id.live_snapshot_land:
                sdkVersion = Build.VERSION.SDK_INT;
                permissionOK = sdkVersion < Build.VERSION_CODES.M || sdkVersion > 28 || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if( permissionOK ) {
                    takeSnapshot(selectedChannel % 4);
                } else {
                    toast(getString(R.string.toast_permission_write_sd_forbidden));
                }
                break;
            case R.id.live_main_talk: case R.id.live_talk_land:
                // Same ability lookup as togglePtzPanel; talk needs an AudioTalk or AudioTalkV1
                // marker.
                String ability = "IPC";
                if(device.catalog.contains("NVR")) {
                    ability = ((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).ability;
                } else if(device.catalog.contains("IPC")) {
                    ability = device.ability;
                }

                if( !(ability.contains("AudioTalkV1") || ability.contains("AudioTalk")) ) {
                    toast(R.string.video_monitor_media_talk_impossible);
                    return;
                }

                // While opening or open a tap stops talk; when closed talk starts after the
                // permission check.
                switch(talkState) {
                    case talk_opening:
                    case talk_open:
                        stopTalk();
                        break;
                    case talk_close:
                        startTalkWithPermission();
                        break;
                }
                break;
            case R.id.live_mode_land: case R.id.live_mode_portrait:
                new StringBuilder().append("onClick view ").append("live_mode selectedChannel=").append(this.selectedChannel);

                // A talk still being set up is stopped before the stream restarts with the new
                // quality.
                if (talkState == TalkState.talk_opening) {
                    this.stopTalk();
                }

                // Quality flips between 1 and 0 and the selected channel's stream restarts in its
                // window with the new value, since playSingle reads bateMode from liveState.
                if (liveState.liveInfoArrayList.get(selectedChannel).bateMode == 0) {
                    liveState.liveInfoArrayList.get(selectedChannel).bateMode = 1;
                    portraitMode.setImageResource(R.drawable.ic_live_sd_n);
                    landMode.setImageResource(R.drawable.ic_live_sd_n);

                    if( displayMode == LAYOUT_ONE ) {
                        playSingle(selectedChannel % 4, selectedChannel, -1);
                    } else {
                        playSingle(selectedChannel % 4, selectedChannel, -1);
                    }
                } else if (liveState.liveInfoArrayList.get(selectedChannel).bateMode == 1) {
                    liveState.liveInfoArrayList.get(selectedChannel).bateMode = 0;
                    portraitMode.setImageResource(R.drawable.ic_live_hd_n);
                    landMode.setImageResource(R.drawable.ic_live_hd_n);

                    if( displayMode == LAYOUT_ONE ) {
                        playSingle(selectedChannel % 4, selectedChannel, -1);
                    } else {
                        playSingle(selectedChannel % 4, selectedChannel, -1);
                    }
                }
                break;
            case R.id.live_pauseplay_land: case R.id.live_pauseplay_portrait:
                // Play and pause act only on the selected channel in either layout, and the icons
                // switch between the play and pause images.
                if( liveState.liveInfoArrayList.get(selectedChannel).isPlaying ) {
                    if( displayMode == LAYOUT_ONE ) {
                        stopSingle(selectedChannel % 4, selectedChannel, -1, false);
                    } else {
                        stopSingle(selectedChannel%4, selectedChannel, -1, false);
                    }
                    portraitPlayPause.setImageResource(R.drawable.ic_live_play_n);
                    landPlayPause.setImageResource(R.drawable.ic_live_play_n);
                } else {
                    if( displayMode == LAYOUT_ONE ) {
                        playSingle(selectedChannel % 4, selectedChannel, -1);
                    } else {
                        playSingle(selectedChannel%4, selectedChannel, -1);
                    }
                    portraitPlayPause.setImageResource(R.drawable.ic_live_pause_n);
                    landPlayPause.setImageResource(R.drawable.ic_live_pause_n);
                }
                break;

            case R.id.live_layout_land: case R.id.live_layout_portrait:
                switch (displayMode) {
                    case LAYOUT_ONE:
                        // Going to four windows needs more than one channel; the selected channel
                        // is already playing, so only the other slots of the page start.
                        if( channels.size() > 1 ) {
                            displayMode = LAYOUT_FOUR;

                            updateGridLayout(getResources().getConfiguration().orientation);

                            for( int i = 0; i < 4; i++ ) {
                                int channel = (pageIndex - 1) * 4 + i;
                                if( channel != selectedChannel ) {
                                    playSingle(
                                            i,
                                            channel,
                                            -1
                                    );
                                }
                            }
                        }
                        break;
                    case LAYOUT_FOUR:
                        // Going to one window stops the other slots and keeps the selected one
                        // playing; lastDisplayMode is not changed here.
                        displayMode = LAYOUT_ONE;

                        updateGridLayout(getResources().getConfiguration().orientation);

                        for( int ii = 0; ii < 4; ii++ ) {
                            int i = (pageIndex - 1) * 4 + ii;
                            if( i != selectedChannel ) {
                                stopSingle(
                                        ii,
                                        i,
                                        -1,
                                        false
                                );
                            }
                        }
                        break;
                }

                break;
            case R.id.live_sound_land: case R.id.live_sound_portrait:
                // Sound cannot be toggled while talk is not closed or the channel is not playing;
                // the flag and icons change only when the SDK call succeeds.
                if( talkState != TalkState.talk_close || !liveState.liveInfoArrayList.get(selectedChannel).isPlaying) {
                    toast(R.string.video_monitor_load_talk_sound_error);
                } else {
                    if (liveState.liveInfoArrayList.get(selectedChannel).isOpenSound) {
                        if(!closeAudio(selectedChannel % 4)) {
                            return;
                        }
                        portraitSound.setImageResource(R.drawable.ic_live_audiooff_n);
                        this.landSound.setImageResource(R.drawable.ic_live_audiooff_n);
                        toast(R.string.video_monitor_sound_close);
                        liveState.liveInfoArrayList.get(selectedChannel).isOpenSound = false;
                    } else {
                        if(!openWindowAudio(selectedChannel % 4)) {
                            return;
                        }
                        portraitSound.setImageResource(R.drawable.ic_live_audioon_n);
                        this.landSound.setImageResource(R.drawable.ic_live_audioon_n);
                        toast(R.string.video_monitor_sound_open);
                        liveState.liveInfoArrayList.get(selectedChannel).isOpenSound = true;
                    }
                }
                break;
            case R.id.live_scale_portrait:
                // The portrait scale button calls onEnterLandscape before asking for landscape;
                // the landscape one asks for portrait first and calls onExitLandscape after.
                onEnterLandscape();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.live_scale_land:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                onExitLandscape();
                break;
        }
    }

    /**
     * Sets up state that needs no views: talk starts closed, the two hide runnables are created
     * and the launch arguments are read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DBG) {
            new StringBuilder().append("Mediaplayonline onCreate savedInstanceState=").append(savedInstanceState);
        }

        this.talkState = TalkState.talk_close;

        // Runs 10 seconds after the latest resetHideTimer call and hides the landscape menu and
        // PTZ panel together.
        this.hidePtzRunnable = new Runnable() {
            @Override public void run() {
                landMenu.setVisibility( View.GONE );
                landPtzPanel.setVisibility( View.GONE );
            }
        };

        this.hideTipRunnable = new Runnable() {
            @Override public void run() {
                quadNum.setVisibility(View.GONE);
            }
        };

        this.skipNextResume = false;

        // loadArguments runs before onCreateView, so channels and displayMode are set when
        // initPlayWindows and updateGridLayout read them.
        loadArguments(getArguments());
    }

    /**
     * Finds the menu, PTZ and window views, gives image buttons a pressed look through touch
     * listeners and routes clicks to onClick. The order at the end matters: updateGridLayout needs
     * the frames built by initPlayWindows, and bindRudderListeners needs both rudders found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        setHasOptionsMenu(true);

        this.rootView = inflater.inflate(R.layout.fragment_media_live, container, false );

        portraitMenu = rootView.findViewById(R.id.live_menu_portrait);
        portraitPlayPause = rootView.findViewById(R.id.live_pauseplay_portrait);
        portraitMode = rootView.findViewById(R.id.live_mode_portrait);
        portraitSound = rootView.findViewById(R.id.live_sound_portrait);
        portraitLayout = rootView.findViewById(R.id.live_layout_portrait);
        portraitScale = rootView.findViewById(R.id.live_scale_portrait);
        quadNum = rootView.findViewById(R.id.live_quad_num);

        ptzEnlarge = rootView.findViewById(R.id.live_main_ptz_enlarge);
        ptzNarrow = rootView.findViewById(R.id.live_main_ptz_narrow);
        ptzClose = rootView.findViewById(R.id.live_main_ptz_close);
        ptzRudder = rootView.findViewById(R.id.live_main_ptz_pad);

        landMenu = rootView.findViewById(R.id.live_menu_land);
        landPlayPause = rootView.findViewById(R.id.live_pauseplay_land);
        landMode = rootView.findViewById(R.id.live_mode_land);
        landSound = rootView.findViewById(R.id.live_sound_land);
        landLayout = rootView.findViewById(R.id.live_layout_land);
        landSnapshot = rootView.findViewById(R.id.live_snapshot_land);
        landTalk = rootView.findViewById(R.id.live_talk_land);
        landRecord = rootView.findViewById(R.id.live_record_land);
        landPtz = rootView.findViewById(R.id.live_ptz_land);
        landScale = rootView.findViewById(R.id.live_scale_land);

        landPtzPanel = rootView.findViewById(R.id.live_land_ptz);
        landRudder = rootView.findViewById(R.id.live_land_ptz_pad);
        landPtzEnlarge = rootView.findViewById(R.id.live_land_ptz_enlarge);
        landPtzNarrow = rootView.findViewById(R.id.live_land_ptz_narrow);

        mainLayout = rootView.findViewById(R.id.live_main_layout);
        mainPtzPanel = rootView.findViewById(R.id.live_main_layout_ptz);

        rootLayout = rootView.findViewById(R.id.preview_root);

        // windowContainer is set here and looked up again in updateGridLayout.
        this.windowContainer = rootView.findViewById(R.id.live_window);

        mainSnapshot = rootView.findViewById(R.id.live_main_snapshot);
        // The touch listeners only swap pressed and normal images; returning false leaves the
        // event unconsumed, so the click still reaches onClick.
        mainSnapshot.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mainSnapshot.setImageResource(R.drawable.ic_live_snapshot_h);
                            break;
                        case MotionEvent.ACTION_UP:
                            mainSnapshot.setImageResource(R.drawable.ic_live_snapshot_n);
                            break;
                    }
                    return false;
                }
            }
        );

        mainTalk = rootView.findViewById(R.id.live_main_talk);

        mainTalk.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // No pressed image when the selected channel cannot talk, using the same
                    // ability lookup as onClick.
                    String ability = "IPC";
                    if(device.catalog.contains("NVR")) {
                        ability = channels.get(selectedChannel).ability;
                    } else if(device.catalog.contains("IPC")) {
                        ability = device.ability;
                    }

                    if( !(ability.contains("AudioTalkV1") || ability.contains("AudioTalk")) ) {
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mainTalk.setImageResource(R.drawable.ic_live_talk_h);
                            break;
                        case MotionEvent.ACTION_UP:
                            mainTalk.setImageResource(R.drawable.ic_live_talk_n);
                            break;
                    }
                    return false;
                }
            }
        );

        mainRecord = rootView.findViewById(R.id.live_main_record);

        mainRecord.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mainRecord.setImageResource(R.drawable.ic_live_record_h);
                            break;
                        case MotionEvent.ACTION_UP:
                            mainRecord.setImageResource(R.drawable.ic_live_record_n);
                            break;
                    }
                    return false;
                }
            }
        );

        mainPtz = rootView.findViewById(R.id.live_main_ptz);

        mainPtz.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mainPtz.setImageResource(R.drawable.ic_live_ptz_h);
                            break;
                        case MotionEvent.ACTION_UP:
                            mainPtz.setImageResource(R.drawable.ic_live_ptz_n);
                            break;
                    }
                    return false;
                }
            }
        );

        ptzNarrow.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView)v).setImageResource(R.drawable.ic_live_ptz_narrow_h);
                            break;
                        case MotionEvent.ACTION_UP:
                            ((ImageView)v).setImageResource(R.drawable.ic_live_ptz_narrow_n);
                            break;
                    }
                    return false;
                }
            }
        );

        landPtzNarrow.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView)v).setImageResource(R.drawable.ic_live_ptz_narrow_h);
                            break;
                        case MotionEvent.ACTION_UP:
                            ((ImageView)v).setImageResource(R.drawable.ic_live_ptz_narrow_n);
                            break;
                    }
                    return false;
                }
            }
        );

        ptzEnlarge.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView)v).setImageResource(R.drawable.ic_live_ptz_enlarge_h);
                            break;
                        case MotionEvent.ACTION_UP:
                            ((ImageView)v).setImageResource(R.drawable.ic_live_ptz_enlarge_n);
                            break;
                    }
                    return false;
                }
            }
        );

        landPtzEnlarge.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView)v).setImageResource(R.drawable.ic_live_ptz_enlarge_h);
                            break;
                        case MotionEvent.ACTION_UP:
                            ((ImageView)v).setImageResource(R.drawable.ic_live_ptz_enlarge_n);
                            break;
                    }
                    return false;
                }
            }
        );

        this.portraitMenu.setOnClickListener( this );

        portraitPlayPause.setOnClickListener( this );
        portraitMode.setOnClickListener( this );
        portraitSound.setOnClickListener( this );
        portraitLayout.setOnClickListener( this );
        portraitScale.setOnClickListener( this );

        landMenu.setOnClickListener( this );
        landPlayPause.setOnClickListener( this );
        landMode.setOnClickListener( this );
        landSound.setOnClickListener( this );
        landLayout.setOnClickListener( this );
        landSnapshot.setOnClickListener( this );
        landTalk.setOnClickListener( this );
        landRecord.setOnClickListener( this );
        landScale.setOnClickListener( this );
        landPtz.setOnClickListener( this );

        mainSnapshot.setOnClickListener( this );
        mainTalk.setOnClickListener( this );
        mainRecord.setOnClickListener( this );
        mainPtz.setOnClickListener( this );
        ptzClose.setOnClickListener( this );
        ptzEnlarge.setOnClickListener( this );
        ptzNarrow.setOnClickListener( this );
        landPtzEnlarge.setOnClickListener(this);
        landPtzNarrow.setOnClickListener(this);

        // The frames must exist before updateGridLayout places them in the grid.
        initPlayWindows();

        updateGridLayout(getResources().getConfiguration().orientation);

        bindRudderListeners();

        return rootView;
    }

    /**
     * Releases each play window and empties its frame, then clears the grid and the spinner and
     * border lists; playWindows and framelayouts are cleared and refilled by initPlayWindows when
     * the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        for(int i=0; i<playWindows.size(); i++) {
            if(DBG)
            new StringBuilder().append("onDestroyView i=").append(i);

            LCOpenSDK_PlayWindow playWind = (LCOpenSDK_PlayWindow) this.playWindows.get(i);
            playWind.uninitPlayWindow();
            FrameLayout frlayout = (FrameLayout)this.framelayouts.get(i);
            frlayout.removeAllViews();
        }

        GridLayout grid = rootView.findViewById(R.id.GridLayout);
        grid.removeAllViews();
        this.progressBars.clear();
        this.selectImages.clear();
    }

    /**
     * Stops all four slots of the page with no error tip and ends any talk that is opening or
     * open.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopAll(-1);

        if( talkState == TalkState.talk_open || talkState == TalkState.talk_opening ) {
            stopTalk();
        }
    }

    /**
     * Restarts the visible streams each time the screen returns, unless skipNextResume is set, and
     * records the live screen as current.
     */
    @Override
    public void onResume() {
        super.onResume();

        // skipNextResume suppresses one restart and is then cleared.
        if( this.skipNextResume ) {
            this.skipNextResume = false;
            return;
        }

        // In single-window mode only the selected channel restarts. In four-window mode all four
        // slots of the current page restart.
        boolean knownSource = comingFrom.equals("notification") || comingFrom.equals("video_device") || !videoAccount.isEmpty();
        // knownSource is false when the bundle named neither a handled origin nor an account; then
        // no stream starts.
        if (knownSource && displayMode == LAYOUT_ONE) {
            playSingle(selectedChannel % 4, selectedChannel, 0);
        } else if (knownSource) {
            for( int i = 0; i < 4; i++ ) {
                playSingle( i, (pageIndex - 1) * 4 + i, -1 );
            }
        }

        TaskFragment.currentScreen = Screen.VIDEO_LIVE;
    }

    /**
     * Stops the four slots of the current page, passing errorResource to each stopSingle, so a
     * positive id posts its tip once per slot while -1 posts none.
     */
    public void stopAll(int errorResource) {
        if (DBG) {
            new StringBuilder().append("stopAll stop all play res=").append(errorResource);
        }

        for( int i = 0; i < 4; i++ ) {
            stopSingle(i, (pageIndex - 1) * 4 + i, errorResource, false);
        }
    }

    /**
     * Recording and audio are closed before the stream so that both end while it is still open.
     * The channel then becomes not playing. indxWinInSplit must be 0 to 3 and indxChan an index
     * into the state entries.
     */
    public void stopSingle(int indxWinInSplit, int indxChan, int stopErrResID, boolean isStopRtspReal) {
        new StringBuilder().append(" stopSingle indexWin=").append(indxWinInSplit).append(" indexChan=").append(indxChan).append(" mProgressDialogArray INVISIBLE");
        ((ProgressBar)this.progressBars.get(indxWinInSplit)).setVisibility( View.INVISIBLE );

        // The channel's record and sound flags decide the extra steps, and the sound icons are
        // reset in both orientations.
        if (liveState.liveInfoArrayList.get(indxChan).isRecord) {
            stopRecord2(indxWinInSplit, indxChan);
        }

        if (liveState.liveInfoArrayList.get(indxChan).isOpenSound) {
            closeAudio(indxWinInSplit);
            liveState.liveInfoArrayList.get(indxChan).isOpenSound = false;
            portraitSound.setImageResource(R.drawable.ic_live_audiooff_n);
            landSound.setImageResource(R.drawable.ic_live_audiooff_n);
        }

        ((LCOpenSDK_PlayWindow) this.playWindows.get(indxWinInSplit)).stopRtspReal(isStopRtspReal);

        new StringBuilder().append(" stopSingle stopRtspReal 2 indexWin=").append(indxWinInSplit);

        // The channel is marked not playing right after the stop call.
        liveState.liveInfoArrayList.get(indxChan).isPlaying = false;

        // The error tip is posted through taskHandler and shown only for a positive resource id
        // while the fragment is still added.
        if (taskHandler != null) {
            taskHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && stopErrResID > 0) {
                            showErrorTip(stopErrResID);
                        }
                    }
                }
            );
        }

        new StringBuilder().append(" stopSingle stopRtspReal 3 indexWin=").append(indxWinInSplit);
    }

    /**
     * Ends talk and re-enables the sound buttons. The toast shows on every call; the rest runs
     * only once startTalk has set talkChannel.
     */
    public void stopTalk() {
        toast(R.string.video_monitor_media_talk_close);

        if(talkChannel < 0) {
            return;
        }

        mainTalk.setImageResource(R.drawable.ic_live_talk_n);
        landTalk.setImageResource(R.drawable.ic_live_talk_n);

        // The listener set by startTalk is cleared after the stop.
        LCOpenSDK_Talk.stopTalk();
        LCOpenSDK_Talk.setListener(null);

        talkState = TalkState.talk_close;

        landSound.setClickable(true);
        portraitSound.setClickable(true);
    }

    /**
     * Starts talk on the selected channel, which must be playing; the state goes to talk_opening
     * here and to talk_open or talk_close in onTalkResult.
     */
    public void startTalk() {
        if( DBG )
            new StringBuilder().append("startTalk selectedChannel=").append(selectedChannel);

        if( !liveState.liveInfoArrayList.get(selectedChannel).isPlaying ) {
            toast(R.string.video_monitor_talk_open_error);
            return;
        }

        this.talkChannel = this.selectedChannel;
        talkState = TalkState.talk_opening;

        // When the channel's sound is on, audio in all four windows is closed and the flag
        // cleared; both sound buttons are then disabled until stopTalk.
        if (liveState.liveInfoArrayList.get(talkChannel).isOpenSound) {
            liveState.liveInfoArrayList.get(selectedChannel).isOpenSound = false;

            for(int i=0; i<playWindows.size(); i++) {
                closeAudio(i);
            }

            landSound.setImageResource(R.drawable.ic_live_audiooff_n);
            portraitSound.setImageResource(R.drawable.ic_live_audiooff_n);
        }

        landSound.setClickable(false);
        portraitSound.setClickable(false);

        // The listener is set before playTalk so the result reaches onTalkResult.
        LCOpenSDK_Talk.setListener(this.talkListener);

        // An NVR needs the channel's number, and a missing one ends talk at once; other devices
        // send -1.
        int channelId = -1;
        if(device.catalog.contains("NVR")) {
            if (channels.get(selectedChannel).channelId == null
                    || "".equals(channels.get(selectedChannel).channelId)) {
                stopTalk();
                return;
            }
            channelId = Integer.parseInt(channels.get(selectedChannel).channelId);
        }

        // Talk parameters: token, device id twice, channel number, then the channel's product id
        // and TLS flag.
        LCOpenSDK_ParamTalk parmTalk = new LCOpenSDK_ParamTalk(
                LCDeviceEngine.newInstance().accessToken,
                ((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).deviceId,
                channelId,
                ((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).deviceId,
                "",
                true,
                "talk",
                ((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).productId,
                ((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).tlsEnable
        );

        if (DBG) {
            new StringBuilder().append("LCOpenSDK_ParamTalk\n accessToken=").append(LCDeviceEngine.newInstance().accessToken)
                    .append("\ndeviceId=").append(((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).deviceId)
                    .append("\nchannelId=").append(channelId)
                    .append("\nkey=").append(((DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean)channels.get(selectedChannel)).deviceId)
                    .append("\nplaytoken=").append(device.playToken);
        }

        LCOpenSDK_Talk.playTalk(parmTalk);
    }

    /**
     * Snapshots window indexWin to a path built from channel indchan's name; var1 true picks the
     * gallery image type and adds the file to the gallery, false picks the cache type. Returns the
     * path, or null when the SDK returns non-zero.
     */
    public String captureImage(boolean var1, int indexWin, int indchan) {
        new StringBuilder().append(" capture indexWin=").append(indexWin).append(" indexChan=").append(indchan);

        // Dashes are removed from the name, as in startRecord2.
        String name = channels.get(indchan).channelName.replace("-", "");
        String path = MediaFileUtil.buildMediaPath(
                var1 ? MediaFileUtil.MediaType.DHImage : MediaFileUtil.MediaType.DHImageCache,
                name
        );

        int rc = ((LCOpenSDK_PlayWindow) this.playWindows.get(indexWin)).snapShot(path);

        if (DBG)
            new StringBuilder().append(" capture ret=").append(rc);

        if (rc == 0) {
            if (var1) {
                MediaFileUtil.addToGallery(path, this.getActivity());
            }
        } else {
            path = null;
        }

        return path;
    }

    /**
     * Rebuilds the grid for the current displayMode and orientation: the container gets full width
     * and a 4:3 height in portrait or full height in landscape, then gridItemCount frames are
     * added with equal cell sizes.
     */
    public void updateGridLayout(int orientation) {
        if (DBG)
            new StringBuilder().append("updateGridLayout divisor BEFORE =").append(this.gridDivisor);

        // A displayMode other than the two codes leaves gridDivisor and gridItemCount at their
        // earlier values.
        switch( displayMode ) {
            case LAYOUT_ONE:
                gridDivisor = 1;
                gridItemCount = 1;

                portraitLayout.setImageResource(R.drawable.ic_live_onesplit_n);
                landLayout.setImageResource(R.drawable.ic_live_onesplit_n);

                break;
            case LAYOUT_FOUR:
                gridDivisor = 2;
                gridItemCount = 4;

                portraitLayout.setImageResource(R.drawable.ic_live_foursplit_n);
                landLayout.setImageResource(R.drawable.ic_live_foursplit_n);

                break;
        }

        if (DBG)
            new StringBuilder().append("updateGridLayout divisor NOW=").append(this.gridDivisor).append(" countItemInLayout=").append(gridItemCount);

        // windowContainer is looked up again and its layout params are changed in place.
        LinearLayout.LayoutParams myParams = (LinearLayout.LayoutParams) (this.windowContainer = (ViewGroup) this.rootView.findViewById(R.id.live_window)).getLayoutParams();

        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        myParams.width = outMetrics.widthPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: a width of 1080 in portrait gives a container 810 pixels high.
            myParams.height = outMetrics.widthPixels * 3 / 4;
        } else {
            myParams.height = outMetrics.heightPixels;
        }

        myParams.setMargins(0, 0, 0, 0);

        this.windowContainer.setLayoutParams(myParams);

        GridLayout grid = (GridLayout) this.rootView.findViewById(R.id.GridLayout);

        // All frames are removed before any is added, since a view can have only one parent and
        // the same frames are placed again on every call.
        grid.removeAllViews();
        grid.setColumnCount(gridDivisor);

        for (int i = 0; i < gridItemCount; i++) {
            if (DBG)
                new StringBuilder().append("updateGridLayout ciclo i=").append(i);

            GridLayout.LayoutParams gparams = new GridLayout.LayoutParams();
            gparams.setMargins(1, 1, 1, 1);
            int alone = outMetrics.widthPixels;
            // 1 is Configuration.ORIENTATION_PORTRAIT. Each cell loses divisor + 1 pixels of width
            // for margins: width 1080 in four-window portrait gives (1080 - 2 - 1) / 2 = 538 wide
            // and 1080 * 3 / 4 / 2 = 405 high.
            if (orientation == 1) {
                gparams.width = (outMetrics.widthPixels - this.gridDivisor - 1) / this.gridDivisor;
                gparams.height = alone * 3 / 4 / this.gridDivisor;
            } else {
                gparams.width = (outMetrics.widthPixels - this.gridDivisor - 1) / this.gridDivisor;
                gparams.height = (outMetrics.heightPixels - this.gridDivisor - 1) / this.gridDivisor;
            }

            ((FrameLayout) this.framelayouts.get(i)).setLayoutParams(gparams);
            Object addobj;
            // In single mode the one cell holds the selected channel's frame, so the stream
            // already playing there stays in view; e.g. selected channel 6 puts frame 2 in the
            // grid.
            if (displayMode == LAYOUT_ONE && i == 0) {
                new StringBuilder().append("updateGridLayout ciclo adding fl selectedChannel=").append(selectedChannel);
                addobj = framelayouts.get(selectedChannel % 4);
            } else {
                new StringBuilder().append("updateGridLayout ciclo adding fl i=").append(i);
                addobj = framelayouts.get(i);
            }

            grid.addView((View) addobj, gparams);
        }

        // Taps on the grid itself toggle the landscape menu; the listener is set again on each
        // rebuild.
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLandPtzPanel();
            }
        });
    }
}
