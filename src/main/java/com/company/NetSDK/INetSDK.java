/*
 * Loads the platform's native SDK libraries once, when the class is first used, and then exposes
 * static native methods whose bodies the JVM finds in those libraries. The class has no fields and
 * no Java logic beyond the loader. Results reach Java through boolean, int or long return values,
 * and through the objects and arrays the caller passes in, which native code receives as
 * references to the caller's own instances. Long values returned by openers such as Login,
 * StartRealPlay or the Attach methods mean nothing to Java. The caller passes them back to the
 * matching stop, detach or query methods. A long of the wrong kind still compiles, because every
 * such handle has the same Java type.
 */
package com.company.NetSDK;

/**
 * Every member is static and nothing is stored in Java. Callers never need an instance, and
 * threads calling in share only whatever the native code keeps between calls.
 */
public class INetSDK {
    //Load Library
    static {
        // Runs once, when the JVM initializes INetSDK, which happens on the first static method
        // call. A native method whose library is not loaded throws UnsatisfiedLinkError when it is
        // called. So this block runs before any method below can do its work.
        LoadLibrarys();
    }

    /**
     * Picks library names by platform, then loads the JNI bridge last. It catches only
     * UnsatisfiedLinkError, which it prints and drops, so class initialization still completes and
     * a load failure shows up later, when the first native method is called. Since the method is
     * public it can be called again; System.loadLibrary ignores a repeat call for a name the same
     * class loader already loaded, so calling it again after a successful load does nothing.
     */
    public static void LoadLibrarys() {
        // A single try block covers every load, so the first load that throws skips all the loads
        // after it, jninetsdk included. For example, if dhconfigsdk cannot be found on Windows,
        // neither dhnetsdk nor jninetsdk is attempted.
        try {
            // The test is a case-sensitive contains on "Window", so any os.name beginning with
            // "Windows" takes this branch, while Linux and macOS names go to the else branch.
            if(System.getProperty("os.name").contains("Window")){
                // System.loadLibrary maps the bare name to the platform's file form, here
                // dhconfigsdk.dll, and looks for it on java.library.path. In this branch the
                // config library is loaded before the net library.
                System.loadLibrary("dhconfigsdk");
                System.loadLibrary("dhnetsdk");
            }else{
                // Reached only when os.name lacks "Window", and the string test alone picks the
                // Android names below. If this property were absent, getProperty would return null
                // and contains would throw NullPointerException. The catch below does not handle
                // that, so the exception would escape the static initializer as
                // ExceptionInInitializerError, and later uses of the class would fail with
                // NoClassDefFoundError.
                if(System.getProperty("java.vm.specification.vendor").contains("Android")) {
                    // This branch uses names without the dh prefix and loads the net library
                    // before the config library, the reverse of the other two branches. Android
                    // maps them to libnetsdk.so and libconfigsdk.so in the app's native library
                    // directory.
                    System.loadLibrary("netsdk" );
                    System.loadLibrary("configsdk" );
                }else{
                    // Same names and order as the Windows branch. System.loadLibrary maps them to
                    // libdhconfigsdk.so and libdhnetsdk.so on Linux, and to .dylib files on macOS.
                    System.loadLibrary("dhconfigsdk");
                    System.loadLibrary("dhnetsdk");
                }
            }

            // Every branch ends here, so the platform libraries are already in the process when
            // the bridge loads. To resolve each native method of this class, the JVM searches the
            // libraries loaded through this class's loader, which covers all three loads in this
            // method.
            System.loadLibrary("jninetsdk");
        } catch (UnsatisfiedLinkError e) {
            // Only prints the error. No flag records the failure, so callers cannot test for it
            // and find out only from the first native call.
            e.printStackTrace();
        }
    }

    //Init
    // 初始化SDK, pfDisConnect 为断线回调
    public static native boolean Init(CB_fDisConnect pfDisConnect);

    // 反初始化SDK
    public static native void Cleanup();

    // 设置连接等待时间和尝试次数
    public static native void SetConnectTime(int nWaitTime,int nTryTimes);

    // 设置网络参数
    public static native void SetNetworkParam(NET_PARAM pNetParam);

    // 设置消息回调函数
    public static native void SetDVRMessCallBack(CB_fMessageCallBack CB_fMessageCallBack);

    // 设置断线重连回调函数
    public static native void SetAutoReconnect(CB_fHaveReConnect pfHaveReConnect);

    // 设置子断线回调接口
    public static native void SetSubconnCallBack(CB_fSubDisConnect cbSubDisConnect) ;

    // 设置GPS订阅回调
    public static native void SetSubcribeGPSCallBack(CB_fSubcribeGPSCallBack cbSubcribeGPS);

    // 登录设备
    public static native long Login(String ip, int port, String user, String pwd, NET_DEVICEINFO lpDeviceInfo, Integer error);

    // 异步登录
    public static native long StartLogin(String ip, int port, String user, String pwd, int nSpecCap,String pCapParam, CB_fHaveLogin cbLoginCB);
    // 停止异步登录
    public static native boolean   StopLogin(long lLoginID);

    /**
     * Follows the pattern most newer calls here use: a long login value, then an input object and
     * an output object of matching types. Java passes both as references, so anything native code
     * reports is visible only through the caller's own instance of the output object; reassigning
     * a variable on the native side cannot reach the caller.
     */
    public static native boolean GetLoginAuthPatchInfo(long lLoginID, NET_IN_GET_LOGIN_AUTH_PATCH_INFO bcInParam, NET_OUT_GET_LOGIN_AUTH_PATCH_INFO bcOutParam);
    ////  ****************************** Log ****************************************////
    // Open
    public static native boolean LogOpen(LOG_SET_PRINT_INFO pstLog);
    // Close
    public static native boolean LogClose();

    ////  end Log //////////////////////////////////////////////////////////////

    //Logout
    // 注销设备
    public static native boolean Logout(long lLoginID);

    // 登录设备
    public static native long LoginEx(String ip, int port, String user, String pwd,
                                      int intParam,Object outParam, NET_DEVICEINFO lpDeviceInfo,Integer error);

    // 登录设备
    public static native long LoginEx2(String ip, int port, String user, String pwd,
                                       int intParam,Object outParam, NET_DEVICEINFO_Ex lpDeviceInfo,Integer error);

    // 登录设备
    public static native long LoginEx3(NET_LOGIN_PARAM Param, NET_DEVICEINFO_Ex lpDeviceInfo,Integer error);

    /**
     * nFlux is a Java short with a range of -32768 to 32767. A larger count must be cast, for
     * example (short)40000, which Java holds as -25536, and the same 16-bit pattern is what native
     * code receives.
     */
    public static native boolean SetMaxFlux(long lLoginID,short nFlux);

    /**
     * Returns an int rather than a boolean, and takes nFlux as a 64-bit long rather than the short
     * that SetMaxFlux uses. The Java signature gives no separate success flag, so native code
     * alone decides what the returned int means.
     */
    public static native int GetStatiscFlux(long lLoginID,long nFlux);
    /////////////////////////  RealPlay  ////////////////////////////////////////////////////////

    // 启动预览
    public static native long RealPlayEx(long lLoginID,int nChannelID,int rType);

    // Controls PTZ
    public static native boolean PTZControl(long lLoginID, int chntID,int ptzCommand,int nValue,boolean Brt);

    // Sends talk data.
    public static native int  TalkSendData(long lTalkHandle, byte[] pSendBuf);
    // Starts the talk.
    public static native long StartTalkEx(long lLoginID, CB_pfAudioDataCallBack fcbCallback);

    /**
     * Takes only a byte array and returns nothing. No count is passed, so the array's own length
     * is the only size native code can read from it, and no result comes back to Java.
     */
    public static native void AudioDec(byte[] data);

    //Stops the talk.
    public static native boolean StopTalkEx(long lTalkHandle);

    /**
     * Takes no login, handle or channel, unlike SaveRealData and StopSaveRealData, which take a
     * long. Anything this call acts on must already be held on the native side.
     */
    public static native boolean RecordStart();

    /**
     * Takes no argument either, so it cannot tell apart several recordings started by RecordStart;
     * it relies on the same native-side state.
     */
    public static native boolean RecordStop();

    // 码流转换
    public static native boolean ConvertStreamFile(String pStreamFile, String pSsfDirectory, int nMaxSize);

    /**
     * lHandle is a plain long, so Java cannot tell a login value from a stream or other handle.
     * Passing the wrong kind compiles and reaches native code unchanged.
     */
    public static native boolean SetOperateCallBack(long lHandle, CB_fMessDataCallBack fMessData);

    // Gets the error code.
    public native static int GetLastError();

    // Sets configuration
    public static native boolean SetConfig(long lLoginID,int dwCommand,int lChannel,Object lpInBuffer,int lpInBufferSize,Object lpOutBuffer, Object cLen);

    //Gets configuration
    public static native boolean GetConfig(long lLoginID,int emCommand,int lChannel,Object lpInBuffer,int lpInBufferSize,Object lpOutBuffer);

    /**
     * wServerPort is a signed short, so ports above 32767 must be cast: 50000 becomes
     * (short)50000, held as -15536. The DVR name goes in as raw bytes, so the caller picks the
     * charset when calling getBytes. byLen is a byte array, and szDvrIP is a char array of UTF-16
     * units whose length the caller fixes when allocating it.
     */
    public static native boolean GetDVRIPByResolveSvr(String szServerIPEx,short wServerPort,byte[]  szDvrName,byte[]  byLen,char[]  szDvrIP);

    //Gets device capability.
    public static native boolean GetDevCaps(long lLoginID,int dwCmd,Object lpInBuf,Object lpOutBuf,int lpWaitTime);

    //Controls device.
    public static native boolean ControlDevice(long lLoginID,int emType,Object pInBuf,int nWaitTime);

    /**
     * The direction is passed as an object rather than returned, so any value set on the native
     * side is visible only through the fields of this same dir instance.
     */
    public static native boolean GetTalkDirection(long lTalkHandle, EM_TALK_DIRECTION dir);

    // 修改设备上用户信息
    public static native boolean OperateUserInfo(long lLoginID,int nOperateType,Object  pOpParam,Object  pInfoB,int lpWaitTime);
    // 修改设备上用户信息
    public static native boolean OperateUserInfoNew(long lLoginID,int nOperateType,Object  pOpParam,Object  pInfoB,int lpWaitTime);

    // 修改设备上用户信息
    public static native boolean OperateUserInfoEx(long lLoginID, int nOperateType, Object pOpParam, Object pInfoB, int lpWaitTime);

    // 查询设备上用户信息
    public static native boolean QueryUserInfo(long lLoginID, USER_MANAGE_INFO lpUserManageInfo, int nWaitTime);

    // 查询设备上用户信息
    public static native boolean QueryUserInfoEx(long lLoginID, USER_MANAGE_INFO_EX lpUserManageInfoEx, int nWaitTime);

    // 查询设备上用户信息新接口
    public static native boolean QueryUserInfoNew(long lLoginID,USER_MANAGE_INFO_NEW pUserManageInfoNew,int nWaitTime);

    /**
     * Fills nothing that Java allocates on its own: the caller creates astMatrixCardList
     * beforehand and reads it after a true return.
     */
    public static native boolean QueryMatrixCardInfo(long lLoginID,SDK_MATRIX_CARD_LIST astMatrixCardList,int nWaitTime);

    /**
     * Takes an in/out pair of object types plus a wait time. Apart from the spelling of the wait
     * parameter, its shape matches the other matrix calls here, such as MatrixGetCameras and
     * MatrixSetCameras.
     */
    public static native boolean  MatrixAddCamerasByDevice(long lLoginID,SDK_IN_ADD_LOGIC_BYDEVICE_CAMERA pstInADDLogicByDeviceCamera,
                                                                      SDK_OUT_ADD_LOGIC_BYDEVICE_CAMERA pstOutADDLogicByDeviceCamera, int dwWaitTIme);

    public static native boolean GetAlarmOutState(long lLoginID, NET_IN_GET_ALARM_OUT_STATE pstInBuf, NET_OUT_GET_ALARM_OUT_STATE pstOutBuf, int dwWaitTime);

    public static native boolean GetCoaxialSensorInfo(long lLoginID, NET_IN_GET_COAXIAL_SENSOR_INFO pstInParam, NET_OUT_GET_COAXIAL_SENSOR_INFO pstOutParam,int nWaitTime);
    ////////////////////////////////MonitorWall ///////////////////////////////////////////////////////
    // 电视墙操作
    public static native boolean OperateMonitorWall(long lLoginID, int nType, Object pParam, Object unionParam, int nWaittime);

    // 设置电视墙场景
    public static native boolean MonitorWallSetScene(long lLoginID, SDK_IN_MONITORWALL_SET_SCENE pstInParam, SDK_OUT_MONITORWALL_SET_SCENE pstOutParam, int dwWaitTime);

    // 获取电视墙场景
    public static native boolean MonitorWallGetScene(long lLoginID, SDK_IN_MONITORWALL_GET_SCENE pstInParam, SDK_OUT_MONITORWALL_GET_SCENE pstOutParam, int dwWaitTime);

    /**
     * Returns a long rather than a boolean, like the Attach methods. MonitorWallDetachTour takes a
     * long lAttachHandle, which is where this value would go.
     */
    public static native long MonitorWallAttachTour(long lLongin, NET_IN_WM_ATTACH_TOUR pstInParam, NET_OUT_WM_ATTACH_TOUR pstOutParam, int dwWaitTime);

    //根据MAC修改IP地址
    public static native boolean ModifyDeviceEx(NET_IN_MODIFY_IP pstInParam, NET_OUT_MODIFY_IP pstOutParam, int dwWaitTime);

    //// 视频控制
    // 获取分割模式
    public static native boolean GetSplitMode(long lLoginID,int decChannel, SDK_SPLIT_MODE_INFO pstuSplitInfo, int nWaitTime);
    // 设置分割模式
    public static native boolean SetSplitMode(long lLoginID,int decChannel, SDK_SPLIT_MODE_INFO pstSplitInfo, int nWaitTime);
    // 设置窗口顶层显示
    public static native boolean SetSplitTopWindow(long lLoginID, SDK_IN_SPLIT_SET_TOP_WINDOW pstInParam, SDK_OUT_SPLIT_SET_TOP_WINDOW pstOutParam, int nWaitTime);
    // 指定窗口，切换视频源
    public static native boolean SetSplitSourceEx(long lLoginID, NET_IN_SET_SPLIT_SOURCE pstInParam, NET_OUT_SET_SPLIT_SOURCE pstOutParam, int nWaitTime);
    // 设置窗口对应的视频源
    public static native boolean SetSplitSource(long lLoginID,int window,int dwChnSel, SDK_SPLIT_SOURCE  szChannels[], int nChannelCount,int nWaitTime);
    // 设置多画面指定窗口，切换视频源
    public static native boolean SplitSetMultiSource(long lLoginID, NET_IN_SPLIT_SET_MULTI_SOURCE pstInParam, NET_OUT_SPLIT_SET_MULTI_SOURCE pstOutParam, int nWaitTime);
    // 获取窗口对应的视频源
    public static native boolean GetSplitSource(long lLoginID,int nWindow, int dwChnShow,SDK_SPLIT_SOURCE  syChannels[], Integer nSelectNum ,int nWaitTime);
    // 获取分割模式能力集
    public static native boolean GetSplitCaps(long lLoginID,int nDecId, SDK_SPLIT_CAPS pstuSplitCaps, int nWaitTime);

    //窗口对应的解码输出音频设置
    public static native boolean SetSplitAudioOuput(long lLoginID, SDK_IN_SET_AUDIO_OUTPUT pstInParam, SDK_OUT_SET_AUDIO_OUTPUT pstOutParam, int nWaitTime);
    //查询窗口对应的解码输出音频通道
    public static native boolean GetSplitAudioOuput(long lLoginID, SDK_IN_GET_AUDIO_OUTPUT pstInParam, SDK_OUT_GET_AUDIO_OUTPUT pstOutParam, int nWaitTime);
    // 设置窗口尺寸和位置
    public static native boolean SetSplitWindowRect(long lLoginID, SDK_IN_SPLIT_SET_RECT pstInParam, SDK_OUT_SPLIT_SET_RECT pstOutParam, int nWaitTime);
    // 获取窗口尺寸和位置
    public static native boolean GetSplitWindowRect(long lLoginID, SDK_IN_SPLIT_GET_RECT pstInParam, SDK_OUT_SPLIT_GET_RECT pstOutParam, int nWaitTime);
    // 关闭窗口
    public static native boolean CloseSplitWindow(long lLoginID, SDK_IN_SPLIT_CLOSE_WINDOW pstInParam, SDK_OUT_SPLIT_CLOSE_WINDOW pstOutParam, int nWaitTime);
    // 打开窗口
    public static native boolean OpenSplitWindow(long lLoginID, SDK_IN_SPLIT_OPEN_WINDOW pstInParam, SDK_OUT_SPLIT_OPEN_WINDOW pstOutParam, int nWaitTime);
    // 窗口分割查询窗口信息
    public static native boolean GetSplitWindowsInfo(long lLoginID, SDK_IN_SPLIT_GET_WINDOWS pstInParam, SDK_OUT_SPLIT_GET_WINDOWS pstOutParam, int nWaitTime);

    // 获取存储设备名称
    public static native boolean GetStorageDeviceNames(long lLoginID, SDK_STORAGE_DEVICE_NAME[] pstOutParam, Integer nArrayCount, int nWaitTime);
    // 获取指定存储设备的信息
    public static native boolean GetStorageDeviceInfo(long lLoginID, String szStorageName, SDK_STORAGE_DEVICE pstuStorageInfo, int nWaitTime);
    // 重启设备
    public static native boolean RebootDev(long lLoginID);
    // 关闭设备
    public static native boolean ShutDownDev(long lLoginID);

    /**
     * Returns a long rather than a boolean, so success cannot be read from the type; the meaning
     * of the value, including zero, is set by native code.
     */
    public static native long SwitchDecTVEncoder(long lLoginID, int nDecoderChannel, DEV_ENCODER_INFO pDecEncoderInfo);

    /**
     * The first argument is named lTVPlayback, not lLoginID. pPlayInfo is an untyped Object, so
     * Java checks neither what kind of playback value is passed nor what payload goes with it.
     */
    public static native long DecTVPlayback(long lTVPlayback, int nTVChannel, Object pPlayInfo);

    public static native boolean QueryDecoderTour(long lLoginID,int nDecoderChannel, DEC_TOUR_COMBIN pstTourCombInfo,int nWaitTime);

    /**
     * emMode is a plain int that travels alongside an untyped Object. Java does not tie the two
     * together, so a payload that does not fit the chosen mode still compiles, and any check
     * happens in native code. ControlDevice, GetDevCaps and QueryDevState have the same shape.
     */
    public static native long CtrlDecTVScreen(long lLoginID,int nDecoderChannel,boolean bFullScreen,int emMode,  Object pWinData,  int nWaitTime);

    /**
     * Takes emState as an int. Like the other tour calls it names the decoder channel and tour by
     * int, so wrong numbers are caught only on the native side.
     */
    public static native boolean CtrlDecoderTour(long lLoginID,int nDecoderChannel,int nTourID,int emState);

    //保存图片
    public static native boolean CapturePicture(long lRealHandle, String pchPicFileName);
    //SearchDevice
    public static native boolean SearchDevices(DEVICE_NET_INFO[] pDevNetInfo,Integer outLen,int nSearchTime);

    // 通过接口获取json格式对应配置
    public static native boolean GetNewDevConfig(long lLoginID, String szCommand,
                                                 int nObjectID,
                                                 char[] szOutBuffer,
                                                 int nOutBufferSize, Integer pRetLen,
                                                 int nWaitTime);
    /**
     * Returns a long, unlike SearchDevices, which takes a DEVICE_NET_INFO array and a search time
     * and returns a boolean. Here results arrive through cbSearchDevices rather than through an
     * array.
     */
    public static native long StartSearchDevices(CB_fSearchDevicesCB cbSearchDevices);
    /**
     * Takes the long returned by StartSearchDevices or StartSearchDevicesEx, both of which return
     * the same type; Java checks nothing more about the value.
     */
    public static native boolean StopSearchDevices(long lSearchHandle);
    /**
     * Runs the search with both a callback and a wait time, and returns a boolean instead of a
     * handle, so there is nothing to pass to StopSearchDevices.
     */
    public static native boolean SearchDevicesByIPs(DEVICE_IP_SEARCH_INFO pSearchInfo,CB_fSearchDevicesCB cbSearchDevices,int dwWaitTime);

    /**
     * Returns the version as a single int rather than a string, so any split into major and minor
     * parts depends on how native code packs it.
     */
    public static native int GetSDKVersion();

    /**
     * The input length goes as a separate 64-bit long, and Java never compares it with
     * szInBuffer.length, so a size larger than the array reaches native code unchanged. error and
     * restart are boxed Integer references, and Java code cannot change an Integer's value, so
     * whatever native code reports through them can only be read from the very objects passed in.
     */
    public static native boolean SetNewDevConfig(long lLoginID, String szCommand,  int nChannelID,
                                                 char[] szInBuffer,  long dwInBufferSize, Integer error, Integer restart,
                                                 int nWaitTime);

    /**
     * Takes no wait time and no output object, unlike ControlDeviceEx. The boolean return is the
     * only result, and pValue is untyped, chosen by emType.
     */
    public static native boolean SetDeviceMode(long lLoginID, int emType,
                                               Object pValue);

    public static native boolean SetVolume(long lLoginID, int wVolume);

    /**
     * pbEnable is a byte array with its length given separately as dwBufLen; Java does not check
     * that dwBufLen is at most pbEnable.length. Its first argument is a play handle, not a login
     * value.
     */
    public static native boolean SetDecTVOutEnable(long lPlayHandle,byte[] pbEnable, int dwBufLen, int nWaitTime);

    // 设置解码器轮巡
    public static native boolean SetDecoderTour(long lLoginID, int nDecChannel, DEC_TOUR_COMBIN pstTourCombInfo, int nWaitTime);

    // 初始化账户
    public static native boolean InitAccount(NET_IN_INIT_ACCOUNT pstInParam, NET_OUT_INIT_ACCOUNT pstOutParam, int nWaitTime, String  szIp);

    /**
     * Same in/out types as InitAccount, with szMac added. Neither takes a login long, so the
     * device is named only by the address strings.
     */
    public static native boolean InitAccountByIP(NET_IN_INIT_ACCOUNT pstInParam, NET_OUT_INIT_ACCOUNT pstOutParam, int nWaitTime, String szIp, String szMac);

    // 重置密码
    public static native boolean ResetPwd(NET_IN_RESET_PWD pstInParam, NET_OUT_RESET_PWD pstOutParam, int nWaitTime,String szIp);

    /**
     * Like InitAccount and ResetPwd, it names the device by szIp rather than by a login long.
     */
    public static native boolean SetNetAccess(NET_IN_NETACCESS pstInParam, NET_OUT_NETACCESS pstOutParam, int nWaitTime,String szIp);

    /**
     * Differs from ControlDevice by adding pOutParam, so a control type that returns data needs
     * this form. Both Object arguments are untyped, and emType decides what they must be.
     */
    public static native boolean ControlDeviceEx(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    /**
     * Follows the common in/out pattern. The lens adjustment is described entirely by the input
     * object, and the output object is the caller's to create before the call.
     */
    public static native boolean AdjustRelativeLensFocus(long lLoginID,NET_IN_ADJUSTRELATIVELENSFOCUS pstInParam,
                                                                     NET_OUT_ADJUSTRELATIVELENSFOCUS pstOutParam,int nWaitTime) ;

    // 是否订阅GPS消息
    public static native boolean SubcribeGPS(long lLoginID, boolean bSubcribe, int nGPSInterval, int nTimeout);

    /**
     * lRealHandle is the name StopRealPlayEx, OpenSound and SaveRealData also use. The stream
     * value goes here, not the login value, though Java accepts either.
     */
    public static native boolean SetRealDataCallBack(long lRealHandle,CB_fRealDataCallBack cbRealData);
    //回调数据类型定义扩展
    public static native boolean SetRealDataCallBackEx(long lRealHandle,CB_fRealDataCallBackEx pfRealDataEx,int  dwUser);

    /**
     * Takes a separate callback type from SetRealDataCallBack and SetRealDataCallBackEx, and,
     * unlike the Ex form, no dwUser argument.
     */
    public static native boolean SetEncryptRealDataCallBack(long lRealHandle, CB_fEncryptRealDataCallBackEx cbEncryptData);

    // 关闭预览
    public static native boolean StopRealPlayEx(long lRealHandle);

    /**
     * pState is a raw byte array with no length, so native code can read only pState.length for
     * its size. QueryRecordState reads the same kind of array.
     */
    public static native boolean SetupRecordState(long lLoginID, byte[]  pState);

    /**
     * SrcType is a char array of UTF-16 units rather than a String, and is followed by a channel
     * number and an int state.
     */
    public static native boolean SetupExtraRecordState(long lLoginID, char[] SrcType,int channel,int recState);

    /**
     * pState is allocated by the caller, and native code cannot resize a Java array, so it must be
     * long enough before the call. Len is a boxed Integer reference.
     */
    public static native boolean QueryRecordState(long lLoginID,byte[]  pState,Integer Len,int nWaitTime);

    /**
     * Same shape as QueryRecordState, so the same rule holds: the caller allocates pState before
     * the call.
     */
    public static native boolean QueryExtraRecordState(long lLoginID,byte[]  pState,Integer Len,int nWaitTime);

    // 查询设备状态
    public static native boolean QueryDevState(long lLoginID,int nType,Object pBuf,int nWaitTime);

    /**
     * Returns a long, like StartUpgrade and StartUpgradeEx. StopRemoteUpgrade takes a long
     * lUpgradeID for this kind of session.
     */
    public static native long StartRemoteUpgrade(long lLoginID,NET_IN_START_REMOTE_UPGRADE_INFO inInfo,
                                                 NET_OUT_START_REMOTE_UPGRADE_INFO outInfo,int nWaitTime);

    // 开启远程设备升级
    public static native long StartUpgrade(long lLoginID,String pchFileName,CB_fUpgradeCallBack cbUpgrade);

    // 开启扩展远程设备升级
    public static native long StartUpgradeEx(long lLoginID,int type,String pchFileName,CB_fUpgradeCallBack cbUpgrade);

    //停止升级
    public static native boolean StopUpgrade(long lUpgradeID);

    /**
     * Both sizes are boxed Integer references, so each can hold at most Integer.MAX_VALUE,
     * 2147483647, just under 2 GiB if the counts are in bytes. A larger value cannot be held in
     * this type.
     */
    public static native boolean GetDownloadPos(long lFileHandle, Integer nTotalSize, Integer nDownLoadSize);

    /**
     * Reads into the same NET_TIME type that SetupDeviceTime writes from, so one object can carry
     * a time from a query to a set.
     */
    public static native boolean QueryDeviceTime(long lLoginID, NET_TIME pDeviceTime, int nWaitTime);

    /**
     * Unlike StartFind, it takes no wait time and no int type selector; its in/out object types
     * alone define the query.
     */
    public static native boolean StartQueryRecordFile(long lLoginID, NET_IN_START_QUERY_RECORDFILE pstInParam, NET_OUT_START_QUERY_RECORDFILE pstOutParam);

    /**
     * nType chooses what pInParam and pOutParam must be. StopFind takes exactly the same
     * arguments, so the caller can keep the same objects for the stop call.
     */
    public static native boolean StartFind(long lLoginID,int nType,Object pInParam,Object pOutParam,int nWaitTime);

    /**
     * Returns an int rather than a boolean and takes no login value; its input object alone
     * identifies the search.
     */
    public static native int FindNextRecord(NET_IN_FIND_NEXT_RECORD_PARAM pstInParam, NET_OUT_FIND_NEXT_RECORD_PARAM pstOutParam, int nWaitTime);

    /**
     * Mirrors StartFind's signature argument for argument, including the wait time and the type
     * selector.
     */
    public static native boolean StopFind(long lLoginID,int nType,Object pInParam,Object pOutParam,int nWaitTime);

    //开启抓图
    public static native boolean SnapPicture(long lLoginID, SNAP_PARAMS pParam);

    //开启抓图扩展
    public static native boolean SnapPictureEx(long lLoginID, SNAP_PARAMS pParam);

    /**
     * Takes two int channel numbers, channel and sub-channel, and no wait time. The boolean return
     * is the only result.
     */
    public static native boolean MakeKeyFrame(long lLoginID,int nChannelID,int nSubChannelID);

    public static native boolean SetupDeviceTime(long lLoginID, NET_TIME pDeviceTime);

    /**
     * Takes a stream handle, while CloseSound takes nothing. CloseSound therefore cannot pick a
     * stream, and one close call serves whatever sound is open.
     */
    public static native boolean OpenSound(long lRealHandle);

    public static native boolean CloseSound();

    /**
     * Len is a boxed Integer reference, so a count set on the native side can be read only from
     * the same object the caller passed.
     */
    public static native boolean QueryRemotDevState(long lLoginID, int emType, int nChannelID, Object pBuf, Integer Len, int nWaitTime);

    /**
     * Names come back as raw bytes in a caller-sized array, and the caller picks the charset when
     * decoding them into Strings. nMaxCount is a boxed Integer, not an int.
     */
    public static native boolean QueryChannelName(long lLoginID, byte[] pChannelName, Integer nMaxCount, int nWaitTime);

    /**
     * Takes the same raw byte form that QueryChannelName uses, so bytes read there can be passed
     * back unchanged.
     */
    public static native boolean SetupChannelName(long lLoginID, byte[] pChannelName);

    //设置通道osd内容
    public static native boolean SetupChannelOsdString(long lLoginID, int nType, SDK_CHANNEL_OSDSTRING pstuOSDString);

    /**
     * Takes no login value; the input object alone identifies what to count.
     */
    public static native boolean  QueryRecordCount(NET_IN_QUEYT_RECORD_COUNT_PARAM pstInParam, NET_OUT_QUEYT_RECORD_COUNT_PARAM pstOutParam, int nWaitTime);

    /**
     * JSON travels as raw bytes both ways. The caller picks the encoding with getBytes and must
     * size szOutputJson before the call, because native code cannot resize a Java array.
     */
    public static native boolean TransmitInfoForWeb(long lLoginID, byte[] szInputJson, byte[] szOutputJson, int nWaitTime);

    /**
     * Same purpose as TransmitInfoForWeb, but the JSON and its sizes travel inside typed in/out
     * objects instead of bare arrays.
     */
    public static native boolean TransmitInfoForWebEx(long lLoginID, NET_IN_TRANSMIT_INFO pstInParam, NET_OUT_TRANSMIT_INFO pstOutParam, int nWaitTime);

    /**
     * The login value is named LoginId here but has the same long type as elsewhere. emType
     * chooses what the two Object arguments must be.
     */
    public static native boolean OperateAccessUserService(long LoginId, int emType, Object pInParam, Object pOutparam, int dwWaittime);

    /**
     * Returns a long and takes a callback between the input and output objects. DetachCAN takes a
     * long lAttachHandle for this subscription.
     */
    public static native long AttachCAN(long lLoginID, NET_IN_ATTACH_CAN pInParam, CB_fAttachCANCB cbAttachCANCB, NET_OUT_ATTACH_CAN pOutParam, int nWaitTime);
    /**
     * Takes only the attach handle, with no wait time or output object; the boolean is its only
     * result.
     */
    public static native boolean DetachCAN(long lAttachHandle);

    /**
     * Fills a caller-created status object. A true return is the sign that its fields were set.
     */
    public static native boolean QuerySystemStatus(long lLoginID, SDK_SYSTEM_STATUS stuSystemStatus, int nWaitTime);

    /**
     * Command and output both travel as byte arrays. pReservelen and pRestartlen are boxed Integer
     * references, so their reported values can only be read from the objects passed in.
     */
    public static native boolean SetNewDevConfigForWeb(long lLoginID, byte[] szInBuffer, int nCmdId, byte[] szOutBuffer, Integer pReservelen, Integer pRestartlen, int dwWaitTime);
    /**
     * The counterpart of SetNewDevConfigForWeb. szOutBuffer must be allocated large enough by the
     * caller, and pRetLen is a boxed Integer.
     */
    public static native boolean GetNewDevConfigForWeb(long lLoginID, byte[] szCommand, int nObjectID, byte[] szOutBuffer, Integer pRetLen, int dwWaitTime);

    /**
     * Takes a byte array and returns a boolean, with no wait time; the bytes are passed exactly as
     * given.
     */
    public static native boolean SetSecurityKey(long lLoginID, byte[] UserName);

    /**
     * Returns a long rather than a boolean despite taking an in/out pair, so the long itself is
     * the result native code chooses to give.
     */
    public static native long ExChangeData(long lLoginID, NET_IN_EXCHANGEDATA inParam, NET_OUT_EXCHANGEDATA outParam, int nWaittime);

    // 文件传输
    public static native long FileTransmit(long lLoginID, int emDataType, char[] Flag, CB_fTransFileCallBack cbTransFile, int dwUserData);

    /**
     * Follows the in/out pattern, with an input object that lists what to remove and an output
     * object for the outcome.
     */
    public static native boolean RemoveRemoteFiles(long lLoginID, SDK_IN_REMOVE_REMOTE_FILES pInParam, SDK_OUT_REMOVE_REMOTE_FILES pOutParam, int nWaitTime);

    /**
     * Follows the in/out pattern. The kind of list operation is set inside the input object, not
     * by a separate int.
     */
    public static native boolean OperateTrafficList(long lLoginID, NET_IN_OPERATE_TRAFFIC_LIST_RECORD pInParam, NET_OUT_OPERATE_TRAFFIC_LIST_RECORD pOutParam, int nWaitTime);

    /**
     * Fills a caller-created definition object, and returns only a boolean.
     */
    public static native boolean QueryProductionDefinition(long lLoginID, SDK_PRODUCTION_DEFNITION pProductionDefnition, int nWaitTime);

    /**
     * Paired with FaceRecognitionDelDisposition, which takes a matching type pair. Both take the
     * login value first.
     */
    public static native boolean FaceRecognitionPutDisposition(long lLoginID, NET_IN_FACE_RECOGNITION_PUT_DISPOSITION_INFO pInParam, NET_OUT_FACE_RECOGNITION_PUT_DISPOSITION_INFO pOutParam, int nWaitTime);

    public static native boolean FaceRecognitionDelDisposition(long lLoginID, NET_IN_FACE_RECOGNITION_DEL_DISPOSITION_INFO pInParam, NET_OUT_FACE_RECOGNITION_DEL_DISPOSITION_INFO pOutParam, int nWaitTime);

    /**
     * The kind of operation on the database travels inside the input object, so one entry point
     * serves several actions.
     */
    public static native boolean OperateFaceRecognitionDB(long lLoginID, NET_IN_OPERATE_FACERECONGNITIONDB pInParam, NET_OUT_OPERATE_FACERECONGNITIONDB pOutParam, int nWaitTime);

    /**
     * Its first argument is named lHandle rather than lLoginID, but it is the same long type; Java
     * cannot check which kind is passed.
     */
    public static native boolean OperateFaceRecognitionGroup(long lHandle, NET_IN_OPERATE_FACERECONGNITION_GROUP pInParam, NET_OUT_OPERATE_FACERECONGNITION_GROUP pOutParam, int nWaitTime);

    /**
     * NET_OUT_DELETECFG is also the output type for DelMobilePushNotify, DelMobilePushNotifyCfg,
     * DelMobileSubscribe and DelMobileSubscribeCfg, so one result type serves several deletions.
     */
    public static native boolean DeleteDevConfig(long lLoginID, NET_IN_DELETECFG lpInBuffer, NET_OUT_DELETECFG lpOutBuffer, int nWaitTime);

    /**
     * Serial settings go as separate ints: port, baud rate, data bits and stop bits. The returned
     * long is what SendTransComData and DestroyTransComChannel take as lTransComChannel.
     */
    public static native long CreateTransComChannel(long lLoginID, int nType, int nPortNum, int nBaudrate, int nDataBit, int nStopBit, CB_fTransComCallBack cbTransComCallBack);

    public static native boolean FastPlayBack(long lLoginID);

    /**
     * bBack picks the direction with a single boolean, and the long first argument is named
     * lLoginID.
     */
    public static native boolean PlayBackControlDirection(long lLoginID, boolean bBack);

    /**
     * Takes the long from CreateTransComChannel. After a true return, that value is not used again
     * in this class.
     */
    public static native boolean DestroyTransComChannel(long lTransComChannel);

    /**
     * Takes no login value, so it works on the local host rather than on a device.
     */
    public static native boolean GetLocalIPv4(NET_IN_GET_LOCAL_IPV4 pInParam, NET_OUT_GET_LOCAL_IPV4 pOutParam);

    /**[ Comment ] ------------------------------------------------
     *            功能: 获取本地IPv6地址
     * --------------------------------------------------------------
     * @return 成功时返回TRUE,失败时返回FALSE
     *
     */
    public static native boolean GetLocalIPv6(NET_IN_GET_LOCAL_IPV6 pInParam, NET_OUT_GET_LOCAL_IPV6 pOutParam);

    /**[ Comment ] ------------------------------------------------
     *            功能: 设置本地ipv4标志
     * --------------------------------------------------------------
     * @param [in] nIpv4Flag:指定使用的IPV4地址
     * --------------------------------------------------------------
     * @return 成功时返回TRUE,失败时返回FALSE
     *
     */
    public static native boolean SetLocalIPv4(int nIpv4Flag);

    /**[ Comment ] ------------------------------------------------
     *            功能: 设置本地ipv6标志
     * --------------------------------------------------------------
     * @param [in] nIpv6Flag:指定使用的IPV6地址
     * --------------------------------------------------------------
     * @return 成功时返回TRUE,失败时返回FALSE
     *
     */
    public static native boolean  SetLocalIPv6(int nIpv6Flag);

    /**
     * nType chooses what inParam must be. There is no output object, so the boolean is the only
     * result.
     */
    public static native boolean SetLocalMode(long lLoginID, int nType, Object inParam);

    /**
     * Takes a long lUpgradeID, the same name used by StopRemoteUpgrade, StopUpgrade and
     * SendUpgrade; Java treats all these values as the same type.
     */
    public static native boolean CloudUpgraderStop(long lUpgradeID);

    /**
     * Takes no login value, so the parameters are not tied to any one device session.
     */
    public static native boolean SetInternalControlParam(NET_INTERNAL_CONTROL_PARAM pstNetInternalControlParam);

    /**
     * Follows the in/out pattern. Any channel number comes back inside the caller's output object,
     * not as the return value.
     */
    public static native boolean GetDefaultRealChannel(long lLoginID, NET_IN_GET_DEFAULT_REAL_CHANNEL pInParam, NET_OUT_GET_DEFAULT_REAL_CHANNEL pOutParam, int nWaitTime);

    //获取可配置的语音文件列表
    public static native boolean GetRingFileList(long lLoginID, NET_IN_GET_RINGFILELIST pstInParam, NET_OUT_GET_RINGFILELIST pstOutParam, int nWaitTime);

    //设置Wi-Fi信息
    public static native boolean SetDevWifiInfo(NET_IN_SET_DEV_WIFI pstInParam,  NET_OUT_SET_DEV_WIFI pstOutParam,  int nWaitTime);

    /**
     * pstuLogBuffer is a caller-allocated array of fixed length: native code can set its elements
     * or their fields but cannot grow it. nBufferLen and pRetLen are boxed Integer references.
     */
    public static native boolean QueryLogEx(long lLoginID, int nLogType, SDK_NEWLOG_ITEM[] pstuLogBuffer, Integer nBufferLen, Integer pRetLen, int nWaitTime);

    /**
     * nEncypt is an int flag, and both buffers are untyped Objects. nOutBufLen is a boxed Integer,
     * not a size checked against anything in Java.
     */
    public static native boolean QueryNetStat(long lLoginID,int nEncypt,Object pInbuff, Object pOutbuff,Integer nOutBufLen,int nWaitTime) ;

    /**
     * Takes no login or handle, and the Param object is untyped. nMode chooses what it must be.
     */
    public static native boolean SetOptimizeMode(int nMode,Object Param);

    // 云升级检查
    public static native boolean CloudUpgraderCheck( NET_IN_CLOUD_UPGRADER_CHECK inParam, NET_OUT_CLOUD_UPGRADER_CHECK outParam, int nWaitTime);

    /**
     * Takes a login value, unlike CloudUpgraderCheck and CloudUpgraderDownLoad, which take none.
     */
    public static native boolean GetCloudUpgraderState(long lLoginID, NET_IN_GET_CLOUD_UPGRADER_STATE pstInParam, NET_OUT_GET_CLOUD_UPGRADER_STATE pstOutParam, int nWaitTime);

    /**
     * Follows the in/out pattern. Its type pair is separate from SetMarkFile's.
     */
    public static native boolean GetMarkInfo(long lLoginID, NET_IN_GET_MARK_INFO pInParam, NET_OUT_GET_MARK_INFO pOutParam, int nWaitTime);

    /**
     * Set-side partner of GetDevicePosition, which takes its own in/out pair, so one position
     * object does not serve both calls.
     */
    public static native boolean SetDevicePosition(long lLoginID,  NET_IN_SET_DEVICE_POSITION pstInParam,  NET_OUT_SET_DEVICE_POSITION pstOutParam, int nWaitTime);

    /**
     * nSystemType chooses what pOutBuffer must be. There is no length argument, so native code
     * gets its sizes from the object itself.
     */
    public static native boolean QuerySystemInfo(long lLoginID, int nSystemType, Object pOutBuffer, int nWaitTime);

    /**
     * Names the device by szIP and takes no login value. InitDevAccountByIP adds szMac.
     */
    public static native boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT pInParam, NET_OUT_INIT_DEVICE_ACCOUNT pOutParam, int nWaitTime, String szIP);

    /**
     * Same types as InitDevAccount, with szMac added after szIP; both strings are passed as
     * separate arguments.
     */
    public static native boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT pInParam, NET_OUT_INIT_DEVICE_ACCOUNT pOutParam, int nWaitTime, String szIP, String szMac);

    //重置密码 获取密保信息(通过端口)
    public static native boolean GetDescriptionForResetPwdByPort(NET_IN_DESCRIPTION_FOR_RESET_PWD_BY_PORT pInParam, NET_OUT_DESCRIPTION_FOR_RESET_PWD_BY_PORT pOutParam, int nWaitTime, String szIP);
    // 重置密码(通过端口)
    public static native boolean ResetPwdByPort(NET_IN_RESET_PWD_BY_PORT pInParam, NET_OUT_RESET_PWD_BY_PORT pOutParam, int nWaitTime, String szIP);

    // 重置密码 获取密保信息
    public static native boolean GetDescriptionForResetPwd(NET_IN_DESCRIPTION_FOR_RESET_PWD pInParam, NET_OUT_DESCRIPTION_FOR_RESET_PWD pOutParam, int nWaitTime, String szIP) ;

    /**
     * Follows the in/out pattern. Note that the output type name is spelled differently from the
     * input type name, so the two are not interchangeable.
     */
    public static native boolean SetLowRateWPANPower(long lLoginID, NET_IN_SET_LOWRATEWPAN_POWER pstInParam, NET_OUT_SET_LOWRATE_WPAN_POWER pstOutParam, int nWaitTime);
    //NMP
    public static native boolean GetNMPPortInfoByPage(long lLoginID, NET_IN_GET_NMPPORT_BY_PAGE pstuInParam, NET_OUT_GET_NMPPORT_BY_PAGE pstuOutParam, int nWaitTime);
    /**
     * Returns a long and takes neither an output object nor a callback. DetachNMPPortStatus takes
     * a long lAttachHandle for this subscription.
     */
    public static native long AttachNMPPortStatus(long lLoginID, NET_IN_ATTACH_NMP_PORT_STATUS pstInParam, int nWaitTime);

    /**
     * Read-side partner of SetPirAlarmParam, with its own type pair for the same setting.
     */
    public static native boolean GetPirAlarmParam(long lLoginID, NET_IN_GET_PIR_ALARM_PARAM pstInParam, NET_OUT_GET_PIR_ALARM_PARAM pstOutParam, int nWaitTime);

    public static native boolean SetPirAlarmParam(long lLoginID, NET_IN_SET_PIR_ALARM_PARAM pstInParam, NET_OUT_SET_PIR_ALARM_PARAM pstOutParam, int nWaitTime);

    /**
     * Returns void and takes no login value. The setting goes through with no result that Java can
     * check.
     */
    public static native void SetGDPREnable(boolean bEnable);

    /**
     * Returns a long login value with no wait-time argument; all settings ride in the input
     * object.
     */
    public static native long LoginWithHighLevelSecurity(NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY pstInParam, NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY pstOutParam);

    /**
     * Registers a callback against a login value rather than a playback handle, and returns only a
     * boolean.
     */
    public static native boolean SetDecPlaybackPos(long lLoginID,CB_fDecPlayBackPosCallBack cbDecPlayBackPos);

    /**
     * Returns a long although it takes an in/out pair and a wait time, so the returned value is
     * the result native code chooses to give.
     */
    public static native long AIOScreen(long lLoginID, NET_IN_AIO_SCREEN pstInParam, NET_OUT_AIO_SCREEN pstOutParam, int nWaitTime);

    public static native boolean AddMission(long lLoginID, NET_IN_ADD_MISSION pstInParam, NET_OUT_ADD_MISSION pstOutParam, int nWaitTime);

    public static native boolean AddMobilePusherNotification(long lLoginID, NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION pstInParam,
            NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION pstOutParam, int nWaitTime);

    public static native boolean AddOnvifUser(long lLoginID, NET_IN_ADD_ONVIF_USER_INFO pstInParam, NET_OUT_ADD_ONVIF_USER_INFO pstOutParam,
            int nWaitTime);

    /**
     * Channel numbers go as Java bytes, each limited to -128 to 127. A channel above 127 must be
     * cast, so 200 passes as (byte)200, held as -56. nChannelCount is separate from
     * pChannels.length and is not checked against it in Java.
     */
    public static native int AddTourCombin(long lLoginID, int nDecoderChannel, int nSplitType, byte[] pChannels, int nChannelCount, int nWaitTime);

    /**
     * pReserved is an untyped Object. dwAlarmType and nChannel are plain ints, so Java does no
     * range check on them.
     */
    public static native boolean AlarmReset(long lLoginID, int dwAlarmType, int nChannel, Object pReserved, int nWaitTime);

    public static native long AttachBurnCheckState(long lLoginID, NET_IN_ATTACH_BURN_CHECK pstInParam, NET_OUT_ATTACH_BURN_CHECK pstOutParam,
            int nWaitTime);

    public static native long AttachBurnState(long lLoginID, NET_IN_ATTACH_STATE pstInParam, NET_OUT_ATTACH_STATE pstOutParam, int nWaitTime);

    /**
     * Here the callback comes between the input and output objects. AttachDeviceDiscovery puts it
     * after the output object, so check each Attach signature's argument order.
     */
    public static native long AttachBusState(long lLoginID, NET_IN_BUS_ATTACH pstInParam, CB_fBusStateCallBack cbBusState,
            NET_OUT_BUS_ATTACH pstOutParam, int nWaitTime);

    public static native long AttachCameraState(long lLoginID, NET_IN_CAMERASTATE pstInParam, NET_OUT_CAMERASTATE pstOutParam, int nWaitTime);

    public static native long AttachDebugInfo(long lLoginID, NET_IN_ATTACH_DBGINFO pstInParam, NET_OUT_ATTACH_DBGINFO pstOutParam, int nWaitTime);

    public static native long AttachDevComm(long lLoginID, NET_IN_ATTACH_DEVCOMM pstInParam, CB_fAttachDevCommCB cbDevComm,
            NET_OUT_ATTACH_DEVCOMM pstOutParam, int nWaitTime);

    /**
     * Unlike AttachBusState and AttachDevComm, the callback comes after the output object, just
     * before the wait time.
     */
    public static native long AttachDeviceDiscovery(long lLoginID, NET_IN_ATTACH_DEVICE_DISCOVERY pstInParam,
            NET_OUT_ATTACH_DEVICE_DISCOVERY pstOutParam, CB_fAttachDeviceDiscoveryCB cbDeviceDiscovery, int nWaitTime);

    public static native long AttachFaceFindState(long lLoginID, NET_IN_FACE_FIND_STATE pstInParam, NET_OUT_FACE_FIND_STATE pstOutParam,
            int nWaitTime);

    public static native long AttachGyro(long lLoginID, NET_IN_ATTACH_GYRO pstInParam, NET_OUT_ATTACH_GYRO pstOutParam, int nWaitTime);

    public static native long AttachLowRateWPAN(long lLoginID, NET_IN_ATTACH_LOWRATEWPAN pstInParam, NET_OUT_ATTACH_LOWRATEWPAN pstOutParam,
            int nWaitTime);

    public static native long AttachMiniRadarAlarmPointInfo(long lLoginID, NET_IN_MINI_RADAR_ALARMPOINTINFO pstInParam,
            NET_OUT_MINI_RADAR_ALARMPOINTINFO pstOutParam, int nWaitTime);

    public static native boolean AttachMission(long lLoginID, NET_IN_ATTACH_MISSION_PARAM pstInParam, CB_fMissionInfoCallBack cbMissionInfo,
            NET_OUT_ATTACH_MISSION_PARAM pstOutParam, int nWaitTime);

    public static native long AttachMonitorWallScene(long lLoginID, NET_IN_ATTACH_MONITOR_WALL_SCENE pstInParam,
            NET_OUT_ATTACH_MONITOR_WALL_SCENE pstOutParam, int nWaitTime);

    public static native long AttachNASRepairState(long lLoginID, NET_IN_ATTACH_NAS_REPAIRSTATE pstInParam,
            NET_OUT_ATTACH_NAS_REPAIRSTATE pstOutParam, int nWaitTime);

    public static native long AttachPTZStatusProc(long lLoginID, NET_IN_PTZ_STATUS_PROC pstInParam, NET_OUT_PTZ_STATUS_PROC pstOutParam,
            int nWaitTime);

    /**
     * Takes no wait time, unlike most Attach methods here. DetachSnap takes its long.
     */
    public static native long AttachSnap(long lLoginID, NET_IN_ATTACH_INTER_SNAP pstInParam, NET_OUT_ATTACH_INTER_SNAP pstOutParam);

    public static native long AttachSniffer(long lLoginID, NET_IN_ATTACH_SNIFFER pstInParam, NET_OUT_ATTACH_SNIFFER pstOutParam, int nWaitTime);

    public static native long AttachSplitTour(long lLoginID, NET_IN_ATTACH_SPLIT_TOUR pstInParam, NET_OUT_ATTACH_SPLIT_TOUR pstOutParam,
            int nWaitTime);

    public static native long AttachStatusRTMPManager(long lLoginID, NET_IN_RTMP_MANAGER_ATTACH_STATUS pstInParam,
            NET_OUT_RTMP_MANAGER_ATTACH_STATUS pstOutParam, int nWaitTime);

    public static native long AttachTransmitInfo(long lLoginID, NET_IN_ATTACH_TRANSMIT_INFO pstInParam,
            NET_OUT_ATTACH_TRANSMIT_INFO pstOutParam, int nWaitTime);

    public static native long AttachVK(long lLoginID, NET_IN_ATTACH_VK pstInParam, NET_OUT_ATTACH_VK pstOutParam, int nWaitTime);

    /**
     * The callback sits between the input and output objects, as in AttachBusState.
     * DetachVTPCallState takes the returned long.
     */
    public static native long AttachVTPCallState(long lLoginID, NET_IN_VTP_CALL_STATE_ATTACH pstInParam, CB_fVTPCallStateCallBack cbCallState,
            NET_OUT_VTP_CALL_STATE_ATTACH pstOutParam, int nWaitTime);

    public static native boolean AttachVideoAnalyseState(long lLoginID, NET_IN_ATTACH_VIDEOANALYSE_STATE pstInParam,
            CB_fVideoAnalyseState cbVideoAnalyseState, NET_OUT_ATTACH_VIDEOANALYSE_STATE pstOutParam, int nWaitTime);

    public static native long AttachVideoAnalyseTrackProc(long lLoginID, NET_IN_ATTACH_VIDEO_ANALYSE_TRACK_PROC pstInParam,
            NET_OUT_ATTACH_VIDEO_ANALYSE_TRACK_PROC pstOutParam, int nWaitTime);

    public static native long AttachVideoStatSummary(long lLoginID, NET_IN_ATTACH_VIDEOSTAT_SUM pstInParam,
            NET_OUT_ATTACH_VIDEOSTAT_SUM pstOutParam, int nWaitTime);

    public static native boolean BatchAppendFaceRecognition(long lLoginID, NET_IN_BATCH_APPEND_FACERECONGNITION pstInParam,
            NET_OUT_BATCH_APPEND_FACERECONGNITION pstOutParam, int nWaitTime);

    public static native boolean BurnGetState(long lLoginID, NET_IN_BURN_GET_STATE pstInParam, NET_OUT_BURN_GET_STATE pstOutParam, int nWaitTime);

    public static native boolean BurnMarkTag(long lLoginID, NET_IN_BURN_MARK_TAG pstInParam, NET_OUT_BURN_MARK_TAG pstOutParam, int nWaitTime);

    public static native boolean BusConfirmEvent(long lLoginID, NET_IN_BUS_CONFIRM_EVENT pstInParam, NET_OUT_BUS_CONFIRM_EVENT pstOutParam,
            int nWaitTime);

    /**
     * Takes the int task id that PostLoginTask returns. Both use int rather than long, so these
     * ids do not mix with the long handles elsewhere.
     */
    public static native int CancelLoginTask(int nTaskID);

    public static native boolean CheckCloudUpgrader(long lLoginID, NET_IN_CHECK_CLOUD_UPGRADER pstInParam,
            NET_OUT_CHECK_CLOUD_UPGRADER pstOutParam, int nWaitTime);

    public static native boolean CloseQueryCourseMediaFile(long lLoginID, NET_IN_QUERY_COURSEMEDIA_FILECLOSE pstInParam,
            NET_OUT_QUERY_COURSEMEDIA_FILECLOSE pstOutParam, int nWaitTime);

    /**
     * Takes no login value and returns a long. CloudUpgraderGetState and CloudUpgraderStop take a
     * long upgrade id.
     */
    public static native long CloudUpgraderDownLoad(NET_IN_CLOUD_UPGRADER_DOWN pstInParam, NET_OUT_CLOUD_UPGRADER_DOWN pstOutParam);

    public static native boolean CloudUpgraderGetState(long lUpgradeID, NET_IN_CLOUD_UPGRADER_GET_STATE pstInParam,
            NET_OUT_CLOUD_UPGRADER_GET_STATE pstOutParam, int nWaitTime);

    /**
     * Same untyped shape as ControlDeviceEx: emType chooses what the two Object arguments must be.
     */
    public static native boolean ControlSpecialDevice(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    /**
     * emCtrlType and nValue are plain ints. Java does not check that nValue fits the chosen
     * control type.
     */
    public static native boolean CtrlDecPlayback(long lLoginID, int nDecoderChannel, int emCtrlType, int nValue, int nWaitTime);

    public static native boolean DelMobilePushNotify(long lLoginID, NET_MOBILE_PUSH_NOTIFY_DEL pstInParam, NET_OUT_DELETECFG pstOutParam,
            int nWaitTime);

    public static native boolean DelMobilePushNotifyCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG_DEL pstInParam,
            NET_OUT_DELETECFG pstOutParam, int nWaitTime);

    public static native boolean DelMobilePusherNotification(long lLoginID, NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION pstInParam,
            NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION pstOutParam, int nWaitTime);

    public static native boolean DelMobileSubscribe(long lLoginID, NET_MOBILE_PUSH_NOTIFY_DEL pstInParam, NET_OUT_DELETECFG pstOutParam,
            int nWaitTime);

    public static native boolean DelMobileSubscribeCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG_DEL pstInParam, NET_OUT_DELETECFG pstOutParam,
            int nWaitTime);

    public static native boolean DelTourCombin(long lLoginID, int nDecoderChannel, int nCombinID, int nWaitTime);

    /**
     * Most Detach methods here take only the long from their Attach partner. DetachTransmitInfo,
     * DetachStatusRTMPManager and DetachVK take more arguments.
     */
    public static native boolean DetachBurnCheckState(long lAttachHandle);

    public static native boolean DetachBurnState(long lAttachHandle);

    public static native boolean DetachBusState(long lAttachHandle);

    public static native boolean DetachCameraState(long lAttachHandle);

    public static native boolean DetachDebugInfo(long lAttachHandle);

    public static native boolean DetachDevComm(long lAttachHandle);

    public static native boolean DetachDeviceDiscovery(long lAttachHandle);

    public static native boolean DetachFaceFindState(long lAttachHandle);

    public static native boolean DetachGyro(long lAttachHandle);

    public static native boolean DetachLowRateWPAN(long lAttachHandle);

    public static native boolean DetachMiniRadarAlarmPointInfo(long lAttachHandle);

    public static native boolean DetachMission(long lAttachHandle);

    public static native boolean DetachMonitorWallScene(long lAttachHandle);

    public static native boolean DetachNASRepairState(long lAttachHandle);

    public static native boolean DetachNMPPortStatus(long lAttachHandle);

    public static native boolean DetachPTZStatusProc(long lAttachHandle);

    public static native boolean DetachSnap(long lAttachHandle);

    public static native boolean DetachSniffer(long lAttachHandle);

    public static native boolean DetachSplitTour(long lAttachHandle);

    /**
     * Returns a long instead of the boolean the other Detach methods return, and takes an in/out
     * pair but no wait time.
     */
    public static native long DetachStatusRTMPManager(long lAttachHandle, NET_IN_RTMP_MANAGER_DETACH_STATUS pstInParam,
            NET_OUT_RTMP_MANAGER_DETACH_STATUS pstOutParam);

    /**
     * Unlike most Detach methods, it takes an in/out pair and a wait time along with the handle.
     */
    public static native boolean DetachTransmitInfo(long lAttachHandle, NET_IN_DETACH_TRANSMIT_INFO pstInParam,
            NET_OUT_DETACH_TRANSMIT_INFO pstOutParam, int nWaitTime);

    /**
     * Takes a wait time along with the handle, but no in/out objects.
     */
    public static native boolean DetachVK(long lAttachHandle, int nWaitTime);

    public static native boolean DetachVTPCallState(long lAttachHandle);

    public static native boolean DetachVideoAnalyseState(long lAttachHandle);

    public static native boolean DetachVideoAnalyseTrackProc(long lAttachHandle);

    public static native boolean DetachVideoStatSummary(long lAttachHandle);

    /**
     * emType chooses what pInParam and pOutParam must be. The first argument is a find handle, not
     * a login value.
     */
    public static native boolean DoFind(long lFindHandle, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean DoFindFaceRecognition(NET_IN_DOFIND_FACERECONGNITION pstInParam,
            NET_OUT_DOFIND_FACERECONGNITION pstOutParam, int nWaitTime);

    /**
     * Returns an int rather than a boolean, and takes no wait time. Its find handle is the long
     * from StartFindNumberStat.
     */
    public static native int DoFindNumberStat(long lFindHandle, NET_IN_DOFINDNUMBERSTAT pstInParam, NET_OUT_DOFINDNUMBERSTAT pstOutParam);

    public static native boolean DoFindSCADA(long lFindHandle, NET_IN_SCADA_DO_FIND pstInParam, NET_OUT_SCADA_DO_FIND pstOutParam, int nWaitTime);

    public static native boolean DoFindSMDData(long lLoginID, NET_IN_DO_FIND_SMD_DATA pstInParam, NET_OUT_DO_FIND_SMD_DATA pstOutParam, int nWaitTime);

    public static native boolean DoQueryCourseMediaFile(long lLoginID, NET_IN_QUERY_COURSEMEDIA_FILE pstInParam,
            NET_OUT_QUERY_COURSEMEDIA_FILE pstOutParam, int nWaitTime);

    public static native long DownloadByDataType(long lLoginID, NET_IN_DOWNLOAD_BY_DATA_TYPE pstInParam,
            NET_OUT_DOWNLOAD_BY_DATA_TYPE pstOutParam, int nWaitTime);

    /**
     * Returns a long file handle. StopDownload, PauseDownload and GetDownloadPos take a long
     * lFileHandle.
     */
    public static native long DownloadByRecordFile(long lLoginID, NET_RECORDFILE_INFO lpRecordFile, String sSavedFileName,
            CB_fDownLoadPosCallBack cbDownLoadPos);

    public static native long DownloadByRecordFileEx(long lLoginID, NET_RECORDFILE_INFO lpRecordFile, String sSavedFileName,
            CB_fDownLoadPosCallBack cbDownLoadPos, CB_fDataCallBack cbDownLoadData, Object pReserved);

    /**
     * The time range is two NET_TIME objects, and the record type is a plain int. The callback
     * type differs from DownloadByRecordFile's.
     */
    public static native long DownloadByTime(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String sSavedFileName,
            CB_fTimeDownLoadPosCallBack cbTimeDownLoadPos);

    public static native long DownloadByTimeEx(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String sSavedFileName,
            CB_fTimeDownLoadPosCallBack cbTimeDownLoadPos, CB_fDataCallBack cbDownLoadData, Object pReserved);

    /**
     * Same as DownloadByTimeEx, with an int scType inserted just before pReserved. Arguments after
     * the data callback shift by one between the two.
     */
    public static native long DownloadByTimeEx2(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String sSavedFileName,
            CB_fTimeDownLoadPosCallBack cbTimeDownLoadPos, CB_fDataCallBack cbDownLoadData, int scType, Object pReserved);

    /**
     * emType chooses what lpMediaFileInfo must be. StopDownloadMediaFile takes the returned long.
     */
    public static native long DownloadMediaFile(long lLoginID, int emType, Object lpMediaFileInfo, String sSavedFileName, CB_fDownLoadPosCallBack cbDownLoadPos);

    public static native boolean DownloadPieceFile(long lLoginID, NET_IN_DOWNLOAD_PIECE_FILE pstInParam,
            NET_OUT_DOWNLOAD_PIECE_FILE pstOutParam, int nWaitTime);

    public static native boolean DownloadRemoteFile(long lLoginID, SDK_IN_DOWNLOAD_REMOTE_FILE pstInParam,
            SDK_OUT_DOWNLOAD_REMOTE_FILE pstOutParam, int nWaitTime);

    public static native boolean EnablePushMobilePusher(long lLoginID, NET_IN_ENABLE_PUSH_MOBILE_PUSHER pstInParam,
            NET_OUT_ENABLE_PUSH_MOBILE_PUSHER pstOutParam, int nWaitTime);

    /**
     * Takes no login value, so the string in the input object is handled without any device
     * session.
     */
    public static native boolean EncryptString(NET_IN_ENCRYPT_STRING pstInParam, NET_OUT_ENCRYPT_STRING pstOutParam, int nWaitTime);

    public static native boolean ExecuteCloudUpgrader(long lLoginID, NET_IN_EXECUTE_CLOUD_UPGRADER pstInParam,
            NET_OUT_EXECUTE_CLOUD_UPGRADER pstOutParam, int nWaitTime);

    public static native boolean FaceOpenDoor(long lLoginID, NET_IN_FACE_OPEN_DOOR pstInParam, NET_OUT_FACE_OPEN_DOOR pstOutParam, int nWaitTime);

    /**
     * FindClose and FindCloseEx both take a long find handle. Java checks nothing about which find
     * call produced the value.
     */
    public static native boolean FindClose(long lFindHandle);

    public static native boolean FindCloseEx(long lFindHandle);

    /**
     * Here bTime comes before nWaitTime, while QueryRecordFile and QuickQueryRecordFile put bTime
     * last, after nWaitTime.
     */
    public static native long FindFile(long lLoginID, int nChannelId, int nRecordFileType, String pchCardid, NET_TIME tmStart, NET_TIME tmEnd, boolean bTime, int nWaitTime);

    public static native long FindFileEx(long lLoginID, int emType, Object pQueryCondition, int nWaitTime);

    public static native boolean FindGroupInfo(long lLoginID, NET_IN_FIND_GROUP_INFO pstInParam, NET_OUT_FIND_GROUP_INFO pstOutParam, int nWaitTime);

    /**
     * Returns an int, not a boolean, and fills one caller-created NET_RECORDFILE_INFO per call.
     */
    public static native int FindNextFile(long lFindHandle, NET_RECORDFILE_INFO lpFindData);

    /**
     * Java does not check nFileCount against pMediaFileInfo.length. The caller must create the
     * array and any element objects before the call, since native code cannot grow it.
     */
    public static native int FindNextFileEx(long lFindHandle, int nFileCount, Object[] pMediaFileInfo, int nWaitTime);

    public static native boolean FindRecord(long lLoginID, NET_IN_FIND_RECORD_PARAM pstInParam, NET_OUT_FIND_RECORD_PARAM pstOutParam, int nWaitTime);

    public static native boolean FindRecordBackupRestoreTaskInfos(long lLoginID, NET_IN_FIND_REC_BAK_RST_TASK pstInParam,
            NET_OUT_FIND_REC_BAK_RST_TASK pstOutParam, int nWaitTime);

    /**
     * Takes the long find handle as its only argument.
     */
    public static native boolean FindRecordClose(long lFindHandle);

    /**
     * nFocus is a 64-bit long, and the two values are doubles, so no narrowing happens in Java.
     * nReserved is an int.
     */
    public static native boolean FocusControl(long lLoginID, int nChannelID, long nFocus, double dFocusValue, double dZoomValue, int nReserved, int nWaitTime);

    public static native boolean GetAlarmRegionInfo(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean GetAuthClassifyList(long lLoginID, NET_IN_GET_AUTHORITY_INFO_LIST pstInParam,
            NET_OUT_GET_AUTHORITY_INFO_LIST pstOutParam, int nWaitTime);

    public static native boolean GetComPortDeviceChannelInfo(long lLoginID, NET_IN_GET_COM_PORT_DEVICE_CHANNEL_INFO pstInParam,
            NET_OUT_GET_COM_PORT_DEVICE_CHANNEL_INFO pstOutParam, int nWaitTime);

    public static native boolean GetCompositePreviewChannel(long lLoginID, NET_IN_GET_COMPOSITE_PREVIEW_CHANNEL pstInParam,
            NET_OUT_GET_COMPOSITE_PREVIEW_CHANNEL pstOutParam, int nWaitTime);

    public static native boolean GetContact(long lLoginID, NET_IN_GET_CONTACT_INFO pstInParam, NET_OUT_GET_CONTACT_INFO pstOutParam, int nWaitTime);

    public static native boolean GetCourseRecordMode(long lLoginID, NET_IN_GET_COURSE_RECORD_MODE pstInParam,
            NET_OUT_GET_COURSE_RECORD_MODE pstOutParam, int nWaitTime);

    /**
     * lpOutBuffer is an Object array of fixed length, and lpBytesReturned is a boxed Integer
     * reference. SetDevConfig takes the same kind of array.
     */
    public static native boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpOutBuffer, Integer lpBytesReturned, int nWaitTime);

    public static native boolean GetDevWifiListInfo(NET_IN_GET_DEV_WIFI_LIST pstInParam, NET_OUT_GET_DEV_WIFI_LIST pstOutParam, int nWaitTime);

    public static native boolean GetDeviceAllInfo(long lLoginID, NET_IN_GET_DEVICE_AII_INFO pstInParam,
            NET_OUT_GET_DEVICE_AII_INFO pstOutParam, int nWaitTime);

    public static native boolean GetDevicePosition(long lLoginID, NET_IN_GET_DEVICE_POSITION pstInParam,
            NET_OUT_GET_DEVICE_POSITION pstOutParam, int nWaitTime);

    public static native boolean GetEventChannels(long lLoginID, NET_IN_EVENT_CHANNELS pstInParam, NET_OUT_EVENT_CHANNELS pstOutParam, int nWaitTime);

    public static native boolean GetFaceBoardInkScreenCaps(long lLoginID, NET_IN_GET_INKSCREEN_CAPS_INFO pstInParam,
            NET_OUT_GET_INKSCREEN_CAPS_INFO pstOutParam, int nWaitTime);

    public static native boolean GetFaceBoardInkScreenConfig(long lLoginID, NET_IN_GET_INKSCREEN_CONFIG_INFO pstInParam,
            NET_OUT_GET_INKSCREEN_CONFIG_INFO pstOutParam, int nWaitTime);

    public static native boolean GetFaceRecognitionAppendToken(long lLoginID, NET_IN_GET_FACE_RECOGNITION_APPEND_TOKEN pstInParam,
            NET_OUT_GET_FACE_RECOGNITION_APPEND_TOKEN pstOutParam, int nWaitTime);

    /**
     * pVersion is a boxed Integer. Java code cannot change an Integer's value, so any version set
     * on the native side can be read only from the object passed in.
     */
    public static native boolean GetGDPRVersion(long lLoginID, Integer pVersion, int nWaitTime);

    public static native boolean GetHumanRadioCaps(long lLoginID, NET_IN_GET_HUMAN_RADIO_CAPS pstInParam,
            NET_OUT_GET_HUMAN_RADIO_CAPS pstOutParam, int nWaitTime);

    public static native boolean GetIFrameDataFromStorageVideo(long lLoginID, NET_IN_GET_I_FRAME_DATA_FROM_STORAGE_VIDEO pstInParam,
            NET_OUT_GET_I_FRAME_DATA_FROM_STORAGE_VIDEO pstOutParam, int nWaitTime);

    public static native boolean GetInputChannelMedia(long lLoginID, NET_IN_GET_INPUT_CHANNEL_MEDIA pstInParam,
            NET_OUT_GET_INPUT_CHANNEL_MEDIA pstOutParam, int nWaitTime);

    public static native boolean GetLensInfo(long lLoginID, NET_IN_GETLENSINFO pstInParam, NET_OUT_GETLENSINFO pstOutParam, int nWaitTime);

    public static native boolean GetLogicChannel(long lLoginID, NET_IN_GET_COURSE_LOGIC_CHANNEL pstInParam,
            NET_OUT_GET_COURSE_LOGIC_CHANNEL pstOutParam, int nWaitTime);

    public static native boolean GetMediaEncryptCaps(long lLoginID, NET_IN_GET_MEDIA_ENCRYPT_CAPS pstInParam,
            NET_OUT_GET_MEDIA_ENCRYPT_CAPS pstOutParam, int nWaitTime);

    public static native boolean GetMemberNames(long lLoginID, NET_IN_MEMBERNAME pstInParam, NET_OUT_MEMBERNAME pstOutParam, int nWaitTime);

    public static native boolean GetMobilePusherCaps(long lLoginID, NET_IN_GET_MOBILE_PUSHER_CAPS pstInParam,
            NET_OUT_GET_MOBILE_PUSHER_CAPS pstOutParam, int nWaitTime);

    public static native boolean GetMobilePusherEventList(long lLoginID, NET_IN_GET_MOBILE_PUSHER_EVNET_LIST pstInParam,
            NET_OUT_GET_MOBILE_PUSHER_EVNET_LIST pstOutParam, int nWaitTime);

    public static native boolean GetMobilePusherNotificationCfg(long lLoginID, NET_IN_GET_MOBILE_PUSHER_NOTIFICATION_INFO pstInParam,
            NET_OUT_GET_MOBILE_PUSHER_NOTIFICATION_INFO pstOutParam, int nWaitTime);

    public static native boolean GetMobileSIMInfo(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean GetMobileSubscribeAllCfg(long lLoginID, NET_MOBILE_SUBSCRIBE_ALL_CFG_INFO pstInfo, Integer nError,
            int nWaitTime);

    public static native boolean GetMobileSubscribeCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG pstInfo, Integer nError, int nWaitTime);

    public static native boolean GetMonitorWallCollections(long lLoginID, SDK_IN_WM_GET_COLLECTIONS pstInParam,
            SDK_OUT_WM_GET_COLLECTIONS pstOutParam, int nWaitTime);

    public static native boolean GetOperatorName(long lLoginID, NET_IN_GET_OPERATOR_NAME pstInParam, NET_OUT_GET_OPERATOR_NAME pstOutParam,
            int nWaitTime);

    /**
     * dwProtocolIndex is an int index. lpOutBuffer is untyped and has no length argument.
     */
    public static native boolean GetPtzOptAttr(long lLoginID, int dwProtocolIndex, Object lpOutBuffer, int nWaitTime);

    public static native boolean GetPushInfosRTMPManager(long lLoginID, NET_IN_RTMP_MANAGER_GETPUSHINFOS pstInParam,
            NET_OUT_RTMP_MANAGER_GETPUSHINFOS pstOutParam, int nWaitTime);

    /**
     * Names the device by szIp, with no login value, like the password-reset calls.
     */
    public static native boolean GetPwdSpecification(NET_IN_PWD_SPECI pstInParam, NET_OUT_PWD_SPECI pstOutParam, int nWaitTime, String szIp);

    public static native boolean GetRealPreviewChannel(long lLoginID, NET_IN_GET_REAL_PREVIEW_CHANNEL pstInParam,
            NET_OUT_GET_REAL_PREVIEW_CHANNEL pstOutParam, int nWaitTime);

    public static native boolean GetRecordFilePassword(long lLoginID, NET_IN_GET_RECORD_FILE_PASSWORD pstInParam,
            NET_OUT_GET_RECORD_FILE_PASSWORD pstOutParam, int nWaitTime);

    public static native boolean GetRecordState(long lLoginID, NET_IN_GET_RECORD_STATE pstInParam, NET_OUT_GET_RECORD_STATE pstOutParam,
            int nWaitTime);

    public static native boolean GetRemoteCollectDevInfo(long lLoginID, NET_IN_GET_REMOTE_COLLECT_DEV_INFO pstInParam,
            NET_OUT_GET_REMOTE_COLLECT_DEV_INFO pstOutParam, int nWaitTime);

    public static native boolean GetRemoteLowRateWPANCaps(long lLoginID, NET_IN_GET_REMOTELOWRATEWPAN_CAPS pstInParam,
            NET_OUT_GET_REMOTELOWRATEWPAN_CAPS pstOutParam, int nWaitTime);

    public static native boolean GetRemoteUpgradeState(long lLoginID, NET_IN_GET_REMOTEUPGRADE_STATE pstInParam,
            NET_OUT_GET_REMOTEUPGRADE_STATE pstOutParam, int nWaitTime);

    public static native boolean GetSCADADeviceStatus(long lLoginID, NET_IN_GET_SCADA_STATUS pstInParam, NET_OUT_GET_SCADA_STATUS pstOutParam,
            int nWaitTime);

    /**
     * The output type does not follow the NET_OUT_ naming of the other pairs, but it takes the
     * same output position.
     */
    public static native boolean GetSelfCheckInfo(long lLoginID, NET_IN_GET_SELTCHECK_INFO pstInParam, NET_SELFCHECK_INFO pstOutParam, int nWaitTime);

    public static native boolean GetSensorCollectSupportList(long lLoginID, NET_IN_GET_SENSOR_COLLECT_SUPPORT_LIST pstInParam,
            NET_OUT_GET_SENSOR_COLLECT_SUPPORT_LIST pstOutParam, int nWaitTime);

    public static native boolean GetSmartLockRegisterInfo(long lLoginID, NET_IN_GET_SMART_LOCK_REGISTER_INFO pstInParam,
            NET_OUT_GET_SMART_LOCK_REGISTER_INFO pstOutParam, int nWaitTime);

    public static native boolean GetSnifferCaps(long lLoginID, NET_IN_GET_SNIFFER_CAP pstInParam, NET_OUT_GET_SNIFFER_CAP pstOutParam, int nWaitTime);

    public static native boolean GetSnifferInfo(long lLoginID, SDK_IN_GET_SNIFFER_INFO pstInParam, SDK_OUT_GET_SNIFFER_INFO pstOutParam,
            int nWaitTime);

    public static native boolean GetSoftwareVersion(long lLoginID, NET_IN_GET_SOFTWAREVERSION_INFO pstInParam,
            NET_OUT_GET_SOFTWAREVERSION_INFO pstOutParam, int nWaitTime);

    public static native boolean GetTourSource(long lLoginID, NET_IN_GET_TOUR_SOURCE pstInParam, NET_OUT_GET_TOUR_SOURCE pstOutParam, int nWaitTime);

    public static native boolean GetUnifiedStatus(long lLoginID, NET_IN_UNIFIEDINFOCOLLECT_GET_DEVSTATUS pstInParam,
            NET_OUT_UNIFIEDINFOCOLLECT_GET_DEVSTATUS pstOutParam, int nWaitTime);

    public static native boolean GetVK(long lLoginID, NET_IN_GET_VKINFO pstInParam, NET_OUT_GET_VKINFO pstOutParam, int nWaitTime);

    public static native boolean GetVideoInputInfo(long lLoginID, NET_IN_GET_VIDEO_INPUT_INFO pstInParam,
            NET_OUT_GET_VIDEO_INPUT_INFO pstOutParam, int nWaitTime);

    public static native boolean GetWorkModeCaps(long lLoginID, NET_IN_GET_WORK_MODE_CAPS pstInParam, NET_OUT_GET_WORK_MODE_CAPS pstOutParam,
            int nWaitTime);

    /**
     * pState is an Object array whose element type depends on emType. Its length is the only count
     * native code can read.
     */
    public static native boolean IOControl(long lLoginID, int emType, Object[] pState);

    public static native boolean InitDevAccess(NET_IN_INIT_DEVICE_ACCESS pstInParam, NET_OUT_INIT_DEVICE_ACCESS pstOutParam, int nWaitTime,
            String szIp);

    public static native boolean InitDevAccessByIp(NET_IN_INIT_DEVICE_ACCESS pstInParam, NET_OUT_INIT_DEVICE_ACCESS pstOutParam, int nWaitTime,
            String szIp, String szMac);

    public static native boolean InitDevAccountByPort(NET_IN_INIT_DEVICE_ACCOUNT_BY_PORT pstInParam,
            NET_OUT_INIT_DEVICE_ACCOUNT_BY_PORT pstOutParam, int nWaitTime, String szIp);

    public static native boolean InitDevSetLocalityConfig(NET_IN_INIT_DEVICE_SET_LOCALITY_CONFIG_INFO pstInParam,
            NET_OUT_INIT_DEVICE_SET_LOCALITY_CONFIG_INFO pstOutParam, int nWaitTime, String szIp);

    /**
     * Takes the IP then the port, while StartService takes the port then the IP. The port is a
     * signed short, so 50000 must pass as (short)50000. StopListenServer takes the returned long.
     */
    public static native long ListenServer(String ip, short port, int nTimeout, CB_fServiceCallBack cbListen);

    public static native boolean LoadMonitorWallCollection(long lLoginID, SDK_IN_WM_LOAD_COLLECTION pstInParam,
            SDK_OUT_WM_LOAD_COLLECTION pstOutParam, int nWaitTime);

    /**
     * Uses NET_TIME_EX for its range, not the NET_TIME most other calls use. PauseLoadPic and
     * StopLoadPic take the returned long.
     */
    public static native long LoadOffLineFile(long lLoginID, int nChannelID, int dwAlarmType, NET_TIME_EX lpStartTime, NET_TIME_EX lpEndTime,
            CB_fAnalyzerDataCallBack cbAnalyzerData);

    /**
     * Returns a long login value and takes a wait time, unlike LoginWithHighLevelSecurity.
     */
    public static native long LoginWithPolicy(NET_IN_LOGIN_POLICY_PARAM pstInParam, NET_OUT_LOGIN_POLICY_PARAM pstOutParam, int nWaitTime);

    public static native boolean ManualSnap(long lLoginID, NET_IN_MANUAL_SNAP pstInParam, NET_OUT_MANUAL_SNAP pstOutParam, int nWaitTime);

    public static native boolean MatchTwoFaceImage(long lLoginID, NET_MATCH_TWO_FACE_IN pstInParam, NET_MATCH_TWO_FACE_OUT pstOutParam, int nWaitTime);

    public static native boolean MatrixGetCameras(long lLoginID, SDK_IN_MATRIX_GET_CAMERAS pstInParam, SDK_OUT_MATRIX_GET_CAMERAS pstOutParam,
            int nWaitTime);

    public static native boolean MatrixSetCameras(long lLoginID, SDK_IN_MATRIX_SET_CAMERAS pstInParam, SDK_OUT_MATRIX_SET_CAMERAS pstOutParam,
            int nWaitTime);

    public static native boolean MatrixSwitch(long lLoginID, NET_IN_MATRIX_SWITCH pstInParam, NET_OUT_MATRIX_SWITCH pstOutParam, int nWaitTime);

    /**
     * Takes no login value; the device is identified only by the contents of pDevNetInfo.
     */
    public static native boolean ModifyDevice(DEVICE_NET_INFO_EX pDevNetInfo, int nWaitTime);

    public static native boolean ModifyOnvifUserPassword(long lLoginID, NET_IN_MODIFYONVIF_PASSWORD_INFO pstInParam,
            NET_OUT_MODIFYONVIF_PASSWORD_INFO pstOutParam, int nWaitTime);

    public static native boolean ModifyRemoteDevicePassword(long lLoginID, NET_IN_MODIFY_REMOTEDEVICE_PASSWORD pstInParam,
            NET_OUT_MODIFY_REMOTEDEVICE_PASSWORD pstOutParam, int nWaitTime);

    public static native boolean MonitorWallDetachTour(long lAttachHandle);

    /**
     * hWnd is an untyped Object. StopMultiPlay takes the returned long.
     */
    public static native long MultiPlay(long lLoginID, Object hWnd);

    public static native boolean NASFileAuthenticate(long lLoginID, NET_IN_AUTHENTICATE pstInParam, NET_OUT_AUTHENTICATE pstOutParam, int nWaitTime);

    public static native boolean NASFileModifyPassword(long lLoginID, NET_IN_MODIFY_PASSWORD pstInParam, NET_OUT_MODIFY_PASSWORD pstOutParam,
            int nWaitTime);

    public static native boolean NASFileSetUserAuthInfo(long lLoginID, NET_IN_SET_USER_AUTH_INFO pstInParam,
            NET_OUT_SET_USER_AUTH_INFO pstOutParam, int nWaitTime);

    public static native boolean NASGetLogicVolumeStatus(long lLoginID, NET_IN_NAS_GETLOGICVOLUMESTATUS pstInParam,
            NET_OUT_NAS_GETLOGICVOLUMESTATUS pstOutParam, int nWaitTime);

    /**
     * NormalPlayBack, PausePlayBack, SeekPlayBack, SlowPlayBack and StopPlayBack all take a long
     * lPlayHandle.
     */
    public static native boolean NormalPlayBack(long lPlayHandle);

    public static native boolean OpenQueryCourseMediaFile(long lLoginID, NET_IN_QUERY_COURSEMEDIA_FILEOPEN pstInParam,
            NET_OUT_QUERY_COURSEMEDIA_FILEOPEN pstOutParam, int nWaitTime);

    public static native boolean OperateAccessCardService(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OperateAccessControlManager(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OperateAccessFaceService(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OperateCourseCompositeChannel(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OperateCourseCompositeChannelMode(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OperateCourseRecordManager(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OperateDebugInfo(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OperateRTMPManager(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OperateSplit(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean OrganizationAddNodes(long lLoginID, SDK_IN_ORGANIZATION_ADD_NODES pstInParam,
            SDK_OUT_ORGANIZATION_ADD_NODES pstOutParam, int nWaitTime);

    public static native boolean OrganizationDeleteNodes(long lLoginID, SDK_IN_ORGANIZATION_DELETE_NODES pstInParam,
            SDK_OUT_ORGANIZATION_DELETE_NODES pstOutParam, int nWaitTime);

    public static native boolean OrganizationGetNodes(long lLoginID, SDK_IN_ORGANIZATION_GET_NODES pstInParam,
            SDK_OUT_ORGANIZATION_GET_NODES pstOutParam, int nWaitTime);

    public static native boolean OrganizationSetNode(long lLoginID, SDK_IN_ORGANIZATION_SET_NODE pstInParam,
            SDK_OUT_ORGANIZATION_SET_NODE pstOutParam, int nWaitTime);

    /**
     * szOutBuffer is a UTF-16 char array with its size passed separately as dwOutBufferSize, which
     * Java does not compare with szOutBuffer.length.
     */
    public static native boolean PacketData(String szCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize);

    /**
     * Reverse of PacketData: text goes in as a char array, and lpOutBuffer is an untyped object
     * chosen by szCommand.
     */
    public static native boolean ParseData(String szCommand, char[] szInBuffer, Object lpOutBuffer, Object pReserved);

    /**
     * StartBurnSession returns the long that StartBurn, PauseBurn, StopBurn and StopBurnSession
     * take as lBurnSession.
     */
    public static native boolean PauseBurn(long lBurnSession, boolean bPause);

    public static native boolean PauseDownload(long lFileHandle, boolean bPause);

    public static native boolean PauseLoadPic(long lAnalyzerHandle, boolean bPause);

    /**
     * bPause is a single boolean, so the same call both pauses and resumes.
     */
    public static native boolean PausePlayBack(long lPlayHandle, boolean bPause);

    /**
     * Returns a long play handle for the play-control calls. It takes no data callback, unlike
     * PlayBackByRecordFileEx.
     */
    public static native long PlayBackByRecordFile(long lLoginID, NET_RECORDFILE_INFO lpRecordFile, CB_fDownLoadPosCallBack cbDownLoadPos);

    public static native long PlayBackByRecordFileEx(long lLoginID, NET_RECORDFILE_INFO lpRecordFile, CB_fDownLoadPosCallBack cbDownLoadPos,
            CB_fDataCallBack cbDownLoadData);

    public static native long PlayBackBySynopsisFile(long lLoginID, NET_SYNOPSISFILE_INFO lpSynopsisFile, CB_fDownLoadPosCallBack cbDownLoadPos,
            CB_fDataCallBack cbDownLoadData, Object pReserved);

    /**
     * The time range is two NET_TIME objects. PlayBackByTimeEx takes the same arguments plus a
     * data callback.
     */
    public static native long PlayBackByTime(long lLoginID, int nChannelID, NET_TIME lpStartTime, NET_TIME lpStopTime, CB_fDownLoadPosCallBack cbDownLoadPos);

    public static native long PlayBackByTimeEx(long lLoginID, int nChannelID, NET_TIME lpStartTime, NET_TIME lpStopTime, CB_fDownLoadPosCallBack cbDownLoadPos,
            CB_fDataCallBack cbDownLoadData);

    /**
     * Puts the whole request in typed in/out objects and takes no wait time.
     */
    public static native long PlayBackByTimeEx2(long lLoginID, int nChannelID, NET_IN_PLAY_BACK_BY_TIME_INFO pstInParam,
            NET_OUT_PLAY_BACK_BY_TIME_INFO pstOutParam);

    /**
     * Returns an int task id, not a long. CancelLoginTask takes that id.
     */
    public static native int PostLoginTask(NET_IN_POST_LOGIN_TASK pstInParam, NET_OUT_POST_LOGIN_TASK pstOutParam);

    public static native boolean PowerControl(long lLoginID, SDK_IN_WM_POWER_CTRL pstInParam, SDK_OUT_WM_POWER_CTRL pstOutParam, int nWaitTime);

    public static native boolean QueryDecChannelFlux(long lLoginID, int nDecoderChannel, DEV_DECCHANNEL_STATE lpChannelStateInfo, int nWaitTime);

    public static native boolean QueryDecEncoderInfo(long lLoginID, int nDecoderChannel, DEV_ENCODER_INFO lpEncoderInfo, int nWaitTime);

    public static native boolean QueryDecoderInfo(long lLoginID, DEV_DECODER_INFO lpDecInfo, int nWaitTime);

    public static native boolean QueryDecoderTVInfo(long lLoginID, int nMonitorID, DEV_DECODER_TV lpMonitorInfo, int nWaitTime);

    /**
     * Takes three untyped objects. nQueryType decides what each must be.
     */
    public static native boolean QueryDevInfo(long lLoginID, int nQueryType, Object pInBuf, Object pOutBuf, Object pReserved, int nWaitTime);

    /**
     * Takes a buffer length but no wait time, and pRetLen is a boxed Integer.
     */
    public static native boolean QueryDevStateEx(long lLoginID, int nType, Object pBuf, int nBufLen, Integer pRetLen);

    /**
     * pLogBuffer is a fixed-length Object array, and pRecLogNum is a boxed Integer.
     */
    public static native boolean QueryDeviceLog(long lLoginID, QUERY_DEVICE_LOG_PARAM pQueryParam, Object[] pLogBuffer, Integer pRecLogNum, int nWaitTime);

    public static native boolean QueryFurthestRecordTime(long lLoginID, int emType, String pchCardid, NET_FURTHEST_RECORD_TIME pFurthestTime,
            int nWaitTime);

    public static native boolean QueryIOControlState(long lLoginID, int emType, Object[] pState, Integer pIOCount, int nWaitTime);

    /**
     * Unlike GetNewDevConfig, it takes no buffer size, so szOutBuffer.length is the only bound
     * native code can read.
     */
    public static native boolean QueryNewSystemInfo(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer, Integer error, int nWaitTime);

    /**
     * nriFileinfo is a caller-allocated array whose length native code cannot change. filecount is
     * a boxed Integer. QuickQueryRecordFile has an identical signature.
     */
    public static native boolean QueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String pchCardid,
            NET_RECORDFILE_INFO[] nriFileinfo, Integer filecount, int nWaitTime, boolean bTime);

    public static native boolean QueryRecordFileEx(long lLoginID, NET_IN_QUERY_RECORD_FILE_EX pstInParam,
            NET_OUT_QUERY_RECORD_FILE_EX pstOutParam, int nWaitTime);

    public static native boolean QueryRecordStatus(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmMonth, String pchCardid,
            NET_RECORD_STATUS pRecordStatus, int nWaitTime);

    /**
     * The result goes into a BOOL_RET object, separate from the method's own boolean return.
     */
    public static native boolean QueryRecordTime(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String pchCardid,
            BOOL_RET bResult, int nWaitTime);

    public static native boolean QueryTourCombin(long lLoginID, int nDecoderChannel, int nCombinID, DEC_COMBIN_INFO lpDecCombinInfo, int nWaitTime);

    public static native boolean QueryTransComParams(long lLoginID, int nTransComType, SDK_COMM_STATE pCommState, int nWaitTime);

    public static native boolean QueryUserRights(long lLoginID, NET_IN_QUERYUSER_RIGHT pstInParam, NET_OUT_QUERYUSER_RIGHT pstOutParam, int nWaitTime);

    public static native boolean QuickQueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String pchCardid,
            NET_RECORDFILE_INFO[] nriFileinfo, Integer filecount, int nWaitTime, boolean bTime);

    public static native long RealLoadPicture(long lLoginID, int nChannelID, int dwAlarmType, CB_fAnalyzerDataCallBack cbAnalyzerData);

    public static native long RealLoadPictureEx(long lLoginID, int nChannelID, int dwAlarmType, boolean bNeedPicFile, CB_fAnalyzerDataCallBack cbAnalyzerData,
            Object pReserved);

    /**
     * Takes no stream type or wait time, unlike StartRealPlay and RealPlayEx. StopRealPlay takes
     * the returned long.
     */
    public static native long RealPlay(long lLoginID, int nChannelID);

    public static native long RealPlayByDataType(long lLoginID, NET_IN_REALPLAY_BY_DATA_TYPE pstInParam,
            NET_OUT_REALPLAY_BY_DATA_TYPE pstOutParam, int nWaitTime);

    public static native boolean RemotePreUploadFile(long lLoginID, NET_IN_REMOTE_PREUPLOAD_FILE pstInParam,
            NET_OUT_REMOTE_PREUPLOAD_FILE pstOutParam, int nWaitTime);

    public static native boolean RenameMonitorWallCollection(long lLoginID, SDK_IN_WM_RENAME_COLLECTION pstInParam,
            SDK_OUT_WM_RENAME_COLLECTION pstOutParam, int nWaitTime);

    public static native boolean RenderPrivateData(long lPlayHandle, boolean bEnable);

    public static native boolean ResetSystem(long lLoginID, NET_IN_RESET_SYSTEM pstInParam, NET_OUT_RESET_SYSTEM pstOutParam, int nWaitTime);

    public static native boolean ResetSystemEx(long lLoginID, NET_IN_RESET_SYSTEM_EX pstInParam, NET_OUT_RESET_SYSTEM_EX pstOutParam, int nWaitTime);

    public static native boolean ResetWebPwd(long lLoginID, NET_IN_REST_WEB_PWD pstInParam, NET_OUT_REST_WEB_PWD pstOutParam, int nWaitTime);

    /**
     * Takes the long returned by SC_OpenFile. SC_InputData takes the same kind of long.
     */
    public static native boolean SC_Close(long lHandle);

    /**
     * nBufLen is separate from pBuffer.length and is not checked against it in Java.
     */
    public static native boolean SC_InputData(long lHandle, byte[] pBuffer, int nBufLen);

    public static native long SC_OpenFile(String szFileName, int nType);

    /**
     * Each parameter is a signed Java byte, so 200 must pass as (byte)200, held as -56.
     * SDKPTZControlEx takes ints and SDKPTZControlEx2 takes longs for the same three slots.
     */
    public static native boolean SDKPTZControl(long lLoginID, int nChannelID, int dwPTZCommand, byte param1, byte param2, byte param3, boolean dwStop);

    public static native boolean SDKPTZControlEx(long lLoginID, int nChannelID, int dwPTZCommand, int lParam1, int lParam2, int lParam3, boolean dwStop);

    /**
     * Takes three 64-bit longs and an untyped param4, so values beyond int range pass without
     * narrowing.
     */
    public static native boolean SDKPTZControlEx2(long lLoginID, int nChannelID, int dwPTZCommand, long lParam1, long lParam2, long lParam3, boolean dwStop,
            Object param4);

    public static native boolean SaveMonitorWallCollection(long lLoginID, SDK_IN_WM_SAVE_COLLECTION pstInParam,
            SDK_OUT_WM_SAVE_COLLECTION pstOutParam, int nWaitTime);

    /**
     * Takes a stream handle and a file path. StopSaveRealData takes the same stream handle.
     */
    public static native boolean SaveRealData(long lRealHandle, String pchFileName);

    public static native boolean SeekPlayBack(long lPlayHandle, int nOffsetTime, int nOffsetByte);

    public static native boolean SendFileBurned(long lUploadHandle);

    /**
     * dwBufSize is separate from pBuffer.length and is not checked against it.
     */
    public static native boolean SendTransComData(long lTransComChannel, byte[] pBuffer, int dwBufSize);

    public static native boolean SendUpgrade(long lUpgradeID);

    public static native long SetAIOAdvert(long lLoginID, NET_IN_SET_ADVERT pstInParam, NET_OUT_SET_ADVERT pstOutParam, int nWaitTime);

    public static native boolean SetAlarmRegionInfo(long lLoginID, int emType, Object pInParam, Object pOutParam, int nWaitTime);

    public static native boolean SetBlindRealChannel(long lLoginID, NET_IN_SET_BLIND_REAL_CHANNEL pstInParam,
            NET_OUT_SET_BLIND_REAL_CHANNEL pstOutParam, int nWaitTime);

    public static native boolean SetContact(long lLoginID, NET_IN_SET_CONTACT_INFO pstInParam, NET_OUT_SET_CONTACT_INFO pstOutParam, int nWaitTime);

    public static native boolean SetCourseRecordMode(long lLoginID, NET_IN_SET_COURSE_RECORD_MODE pstInParam,
            NET_OUT_SET_COURSE_RECORD_MODE pstOutParam, int nWaitTime);

    public static native boolean SetCourseRecordState(long lLoginID, NET_IN_SET_COURSE_RECORD_STATE pstInParam,
            NET_OUT_SET_COURSE_RECORD_STATE pstOutParam, int nWaitTime);

    /**
     * lpInBuffer is an Object array whose element type depends on dwCommand.
     */
    public static native boolean SetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpInBuffer, int nWaitTime);

    public static native boolean SetExamRecordingPlans(long lLoginID, NET_IN_SET_EXAM_RECORDING_PLANS pstInParam,
            NET_OUT_SET_EXAM_RECORDING_PLANS pstOutParam, int nWaitTime);

    public static native boolean SetFaceBoardInkScreenConfig(long lLoginID, NET_IN_SET_INKSCREEN_CONFIG_INFO pstInParam,
            NET_OUT_SET_INKSCREEN_CONFIG_INFO pstOutParam, int nWaitTime);

    public static native boolean SetGPSStatus(long lLoginID, NET_IN_SET_GPS_STATUS pstInParam, NET_OUT_SET_GPS_STATUS pstOutParam, int nWaitTime);

    public static native boolean SetMarkFile(long lLoginID, NET_IN_SET_MARK_FILE pstInParam, NET_OUT_SET_MARK_FILE pstOutParam, int nWaitTime);

    public static native boolean SetMarkFileByTime(long lLoginID, NET_IN_SET_MARK_FILE_BY_TIME pstInParam,
            NET_OUT_SET_MARK_FILE_BY_TIME pstOutParam, int nWaitTime);

    /**
     * nError and nRestart are boxed Integer references. SetMobilePushNotifyCfg and
     * SetMobileSubscribe share this shape.
     */
    public static native boolean SetMobilePushNotify(long lLoginID, NET_MOBILE_PUSH_NOTIFY pstInfo, Integer nError, Integer nRestart, int nWaitTime);

    public static native boolean SetMobilePushNotifyCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG pstInfo, Integer nError, Integer nRestart,
            int nWaitTime);

    public static native boolean SetMobileSubscribe(long lLoginID, NET_MOBILE_PUSH_NOTIFY pstInfo, Integer nError, Integer nRestart, int nWaitTime);

    public static native boolean SetMobileSubscribeCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG pstInfo, Integer nError, Integer nRestart,
            int nWaitTime);

    public static native boolean SetPlayBackStreamType(long lLoginID, int nStreamType);

    public static native boolean SetPrivacyRecover(long lLoginID, boolean bEnable);

    public static native boolean SetRealplayBufferPolicy(long lRealHandle, NET_IN_BUFFER_POLICY pstInParam, int nWaitTime);

    public static native boolean SetSmartLockUsername(long lLoginID, NET_IN_SET_SMART_LOCK_USERNAME pstInParam,
            NET_OUT_SET_SMART_LOCK_USERNAME pstOutParam, int nWaitTime);

    /**
     * Returns void and takes no login value, so one callback is registered for the whole process
     * rather than per device.
     */
    public static native void SetSnapRevCallBack(CB_fSnapRev cbSnapRev);

    /**
     * Same byte-per-channel rule as AddTourCombin, with a combination id added: channels above 127
     * must be cast to negative bytes.
     */
    public static native boolean SetTourCombin(long lLoginID, int nDecoderChannel, int nCombinID, int nSplitType, byte[] pChannels, int nChannelCount, int nWaitTime);

    public static native boolean SetTourSource(long lLoginID, NET_IN_SET_TOUR_SOURCE pstInParam, NET_OUT_SET_TOUR_SOURCE pstOutParam, int nWaitTime);

    public static native boolean SetWlanConfigInfo(long lLoginID, NET_IN_WLAN_CONFIG_INFO pstInParam, NET_OUT_WLAN_CONFIG_INFO pstOutParam,
            int nWaitTime);

    public static native boolean SlowPlayBack(long lPlayHandle);

    public static native boolean SnapPicFromRecord(long lLoginID, NET_IN_SNAP_PIC_FROM_REC pstInParam, NET_OUT_SNAP_PIC_FROM_REC pstOutParam,
            int nWaitTime);

    public static native boolean SnapPictureByEvent(long lLoginID, NET_IN_SNAP_BY_EVENT pstInParam, NET_OUT_SNAP_BY_EVENT pstOutParam, int nWaitTime);

    public static native boolean SnapPictureToFile(long lLoginID, NET_IN_SNAP_PIC_TO_FILE_PARAM pstInParam,
            NET_OUT_SNAP_PIC_TO_FILE_PARAM pstOutParam, int nWaitTime);

    public static native boolean StartBurn(long lBurnSession, NET_IN_START_BURN pstInParam, NET_OUT_START_BURN pstOutParam, int nWaitTime);

    public static native long StartBurnSession(long lLoginID, NET_IN_START_BURN_SESSION pstInParam, NET_OUT_START_BURN_SESSION pstOutParam,
            int nWaitTime);

    public static native boolean StartDeviceDiscovery(long lLoginID, NET_IN_START_DEVICE_DISCOVERY pstInParam,
            NET_OUT_START_DEVICE_DISCOVERY pstOutParam, int nWaitTime);

    public static native boolean StartFindFaceRecognition(long lLoginID, NET_IN_STARTFIND_FACERECONGNITION pstInParam,
            NET_OUT_STARTFIND_FACERECONGNITION pstOutParam, int nWaitTime);

    public static native long StartFindNumberStat(long lLoginID, NET_IN_FINDNUMBERSTAT pstInParam, NET_OUT_FINDNUMBERSTAT pstOutParam);

    public static native long StartFindSCADA(long lLoginID, NET_IN_SCADA_START_FIND pstInParam, NET_OUT_SCADA_START_FIND pstOutParam, int nWaitTime);

    public static native boolean StartFindSMDData(long lLoginID, NET_IN_START_FIND_SMD_DATA pstInParam,
            NET_OUT_START_FIND_SMD_DATA pstOutParam, int nWaitTime);

    /**
     * StartListen, StartListenEx and StopListen all take only the login value, with no separate
     * handle.
     */
    public static native boolean StartListen(long lLoginID);

    public static native boolean StartListenEx(long lLoginID);

    /**
     * Adds a disconnect callback and a wait time to the PlayBackByRecordFileEx arguments.
     */
    public static native long StartPlayBackByRecordFile(long lLoginID, NET_RECORDFILE_INFO lpRecordFile, CB_fDownLoadPosCallBack cbDownLoadPos,
            CB_fDataCallBack cbDownLoadData, CB_fRealPlayDisConnect cbDisConnect, int nWaitTime);

    public static native long StartPlayBackByTime(long lLoginID, int nChannelID, NET_TIME lpStartTime, NET_TIME lpStopTime, CB_fDownLoadPosCallBack cbDownLoadPos,
            CB_fDataCallBack cbDownLoadData, CB_fRealPlayDisConnect cbDisConnect, int nWaitTime);

    /**
     * pReserved is untyped, and rType is a plain int stream type.
     */
    public static native long StartRealPlay(long lLoginID, int nChannelID, int rType, Object pReserved, int nWaitTime);

    public static native long StartRemoteCollectToFile(long lLoginID, NET_IN_START_REMOTE_COLLECT_TO_FILE pstInParam,
            NET_OUT_START_REMOTE_COLLECT_TO_FILE pstOutParam, int nWaitTime);

    public static native long StartRemoteUploadFile(long lLoginID, NET_IN_REMOTE_UPLOAD_FILE pstInParam,
            NET_OUT_REMOTE_UPLOAD_FILE pstOutParam, int nWaitTime);

    public static native long StartSearchDevicesEx(NET_IN_STARTSERACH_DEVICE pstInParam, NET_OUT_STARTSERACH_DEVICE pstOutParam);

    /**
     * Takes the port first, then the IP, the reverse of ListenServer. StopService takes the
     * returned long.
     */
    public static native long StartService(short wPort, String pIp, int nTimeout, CB_fServiceCallBack cbListen);

    /**
     * Returns a long that StopSniffer takes as lSnifferID, along with the login value.
     */
    public static native long StartSniffer(long lLoginID, SDK_IN_START_SNIFFER pstInParam, SDK_OUT_START_SNIFFER pstOutParam, int nWaitTime);

    /**
     * Same as StartUpgradeEx, but takes a different callback type, CB_fUpgradeCallBackEx.
     */
    public static native long StartUpgradeEx2(long lLoginID, int emType, String pchFileName, CB_fUpgradeCallBackEx cbUpgrade);

    /**
     * StartUploadFileBurned returns the long that SendFileBurned and StopUploadFileBurned take as
     * lUploadHandle.
     */
    public static native long StartUploadFileBurned(long lLoginID, NET_IN_FILEBURNED_START pstInParam, NET_OUT_FILEBURNED_START pstOutParam,
            int nWaitTime);

    /**
     * Sends progress through a callback and returns a long. UploadRemoteFile has the same in/out
     * pair but a wait time and a boolean result.
     */
    public static native long StartUploadRemoteFile(long lLoginID, SDK_IN_UPLOAD_REMOTE_FILE pstInParam,
            SDK_OUT_UPLOAD_REMOTE_FILE pstOutParam, CB_fUploadFileCallBack cbUploadFile);

    public static native boolean StopBurn(long lBurnSession);

    public static native boolean StopBurnSession(long lBurnSession);

    public static native boolean StopDeviceDiscovery(long lLoginID, NET_IN_STOP_DEVICE_DISCOVERY pstInParam,
            NET_OUT_STOP_DEVICE_DISCOVERY pstOutParam, int nWaitTime);

    public static native boolean StopDownload(long lFileHandle);

    public static native boolean StopDownloadMediaFile(long lFileHandle);

    public static native boolean StopFindFaceRecognition(long lFindHandle);

    public static native boolean StopFindNumberStat(long lFindHandle);

    public static native boolean StopFindSCADA(long lFindHandle);

    public static native boolean StopFindSMDData(long lFindHandle, NET_IN_STOP_FIND_SMD_DATA pstInParam, NET_OUT_STOP_FIND_SMD_DATA pstOutParam,
            int nWaitTime);

    public static native boolean StopListen(long lLoginID);

    public static native boolean StopListenServer(long lServerHandle);

    public static native boolean StopLoadPic(long lAnalyzerHandle);

    public static native boolean StopMultiPlay(long lMultiHandle);

    public static native boolean StopPlayBack(long lPlayHandle);

    public static native boolean StopRealPlay(long lRealHandle);

    public static native boolean StopRemoteCollectToFile(long lCollectHandle);

    public static native boolean StopRemoteUpgrade(long lUpgradeID);

    public static native boolean StopRemoteUploadFile(long lUploadHandle);

    public static native boolean StopSaveRealData(long lRealHandle);

    public static native boolean StopService(long lServiceHandle);

    /**
     * Takes both the login value and the sniffer id, while most stop calls take one handle.
     */
    public static native boolean StopSniffer(long lLoginID, long lSnifferID);

    public static native boolean StopUploadFileBurned(long lUploadHandle);

    public static native boolean StopUploadRemoteFile(long lUploadHandle);

    /**
     * Takes a channel number and an in/out pair but no wait time.
     */
    public static native boolean TrafficSnapByNetwork(long lLoginID, int nChannelID, NET_IN_SNAPSHOT pstInParam, NET_OUT_SNAPSHOT pstOutParam);

    public static native boolean UpdateVK(long lLoginID, NET_IN_UPDATE_VKINFO pstInParam, NET_OUT_UPDATE_VKINFO pstOutParam, int nWaitTime);

    public static native boolean UploadRemoteFile(long lLoginID, SDK_IN_UPLOAD_REMOTE_FILE pstInParam, SDK_OUT_UPLOAD_REMOTE_FILE pstOutParam,
            int nWaitTime);

    /**
     * Named in lower camel case, unlike the rest of the class. detachAIOFileproc takes the
     * returned long.
     */
    public static native long attachAIOFileProc(long lLoginID, NET_IN_ATTACH_AIO pstInParam, NET_OUT_ATTACH_AIO pstOutParam, int nWaitTime);

    public static native boolean detachAIOFileproc(long lAttachHandle);

    /**
     * nInLen is passed separately from pInBuf.length, and pOutBuf has no length argument.
     * pOutBuf.length is then the only output bound native code can read, and the caller allocates
     * it before the call.
     */
    public static native int g711aEncode(byte[] pInBuf, byte[] pOutBuf, int nInLen);

    /**
     * Same argument shape as g711aEncode: the caller sizes pOutBuf, and the int result is chosen
     * by native code.
     */
    public static native int g711uEncode(byte[] pInBuf, byte[] pOutBuf, int nInLen);

}
