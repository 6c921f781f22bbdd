/*
 * Receives a live video stream from a connected device, passes each video frame to a native H.264
 * decoder and to an optional FrameListener, and watches whether the link is alive. A single shared
 * instance is used, and init must run first: it registers the notify and connect-state listeners,
 * creates the command handler that the other methods read device settings from, and creates the
 * decoder handle. play opens the stream through open, which picks a port from the net mode and
 * asks the device to start sending; pause closes it. start2 starts the heartbeat thread and binds
 * the UDP socket, and stop undoes both. The heartbeat reports connection changes on the main
 * handler and recreates the client when frames stop.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.stream.dv.running2.bean.DeviceDesc;
import com.jieli.stream.dv.running2.bean.DeviceSettingInfo;
import com.jieli.stream.dv.running2.device.cmd.CommandHandler;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.IConstant;
import com.jieli.stream.dv.running2.util.LiveStreamManager;
import com.jieli.stream.dv.running2.util.PreferencesHelper;
import com.briviLio.lxPro;

public class RealtimePlayer extends BasePlayer implements OnNotifyListener, IConstant, UdpClient.UdpClientCallback {
   /**
    * streamingFlag values: NONE after pause, PLAYING after play, RECEIVING once a video frame
    * arrives while the flag is not NONE.
    */
   final static int STREAMING_NONE  =0, STREAMING_PLAYING=1, STREAMING_RECEIVING=2;

   public Context appContext = null;
   /**
    * Native decoder handle; it stays 0 until init, and onVideo drops every frame while it is 0.
    */
   public long decoderHandle = 0;
   public final UdpClient udpSocket = new UdpClient();
   public FrameListener listener = null;

   public final DeviceClient deviceClient = ClientManager.getClient();
   public CommandHandler commandHandler = null;
   public RealtimeStream realtimeStream;

   public static RealtimePlayer getInstance(){
      return instance;
   }

   @Override
   public boolean isSeekable() {
      return false;
   }

   @Override
   public boolean isLive() {
      return false;
   }

   /**
    * Connect state -1, 1, 3 or 4 stops the command handler's heartbeat task, and state 0 asks the
    * device for access. Other states are ignored.
    */
   public OnConnectStateListener connectStateListener = new OnConnectStateListener() {
      @Override
      public void onStateChanged(Integer state) {
         String description = Constants.getConnectDescription(state);

         switch (state) {
            case -1:
            case 1:
            case 3:
            case 4:
               if (null != commandHandler) {
                  //设备连接状态变更时，需要停止心跳包线程。
                  commandHandler.stopHeartBeatTask();
               }
               break;
            case 0:
               deviceClient.tryToAccessDevice(String.valueOf(appContext), new SendResponse() {
                  @Override
                  public void onResponse(Integer code) {
                     if (ERROR_CODE_SUCCESS != code) {
                     }
                  }
               });
               break;
         }
      }
   };

   public OnRealTimeListener realTimeListener = new OnRealTimeListener() {

      @Override
      public void onError(int code, String message) {
         Dbug.e(TAG, "code=" + code + ", message=" + message);
      }

      @Override
      public void onStateChanged(int state) {
         Dbug.e(TAG, "onStateChanged:state=" + state);
      }

      @Override
      public void onVideo(int type, int frameType, byte[] data, long dataLen, long time) {
         // only video frames (type 3) are decoded
         if (decoderHandle==0 || type!=3)
            return;

         // Frames shorter than 4 bytes, or null, are dropped before any parsing.
         if (data==null || data.length<4)
            return;

         // RECEIVING is set only after play, so frames arriving after pause leave the flag at
         // NONE.
         if (streamingFlag != STREAMING_NONE)
            streamingFlag = STREAMING_RECEIVING;

         reportFrameSize(data.length);
         // Checks the frame for a trailing header, which refreshes the last-frame time used by
         // isAlive and may notify the listener. The whole array still goes to the decoder below.
         processFrameData(data);

         byte[] timeBuffer = new byte[50];
         int length =  data.length;
         if (length >= timeBuffer.length){
            System.arraycopy(data, length - timeBuffer.length, timeBuffer, 0, timeBuffer.length);
         }
         // A zero timestamp from the stream is replaced with the native library's current time
         // before decoding.
         if (time == 0) {
            time = lxPro.SystemTimeMs();
         }
         lxPro.DecodeH264(decoderHandle, data, time, dataLen, frameType);
      }
   };

   @Override
   public PlayerConstants.PlayerState getState() {
      return PlayerConstants.PlayerState.Jl;
   }

   @Override
   public void restoreState(Bundle state) { }

   @Override
   public boolean isRecording() {
      return false;
   }

   @Override
   public void onResume() {

   }

   @Override
   public void onPause() {

   }

   @Override
   public void onStart() {

   }

   @Override
   public void onStop() {

   }

   @Override
   public boolean setFullscreen(boolean fullscreen) {
      return false;
   }

   @Override
   public boolean onScroll(float xDiff, float yDiff) {
      return false;
   }

   @Override
   public Point getSnapshotSize(int i, int width, int height) {
      return null;
   }

   @Override
   public void onDestroy() {

   }

   /**
    * Id of the last frame passed to the listener. -1 means none yet, so the first parsed frame is
    * new unless its id is also -1.
    */
   public int lastFrameId = -1;

   /**
    * Created with no looper argument, so it posts to the looper of the thread that creates the
    * shared instance; the heartbeat reports connection changes through it.
    */
   public Handler mainHandler = new Handler();

   /**
    * Last reported connection state. It starts true, so the listener first hears of a loss, not of
    * the initial connection.
    */
   public boolean connected = true;
   public int streamingFlag = STREAMING_NONE;

   public void setListener(FrameListener lis) {
      listener = lis;
   }

   @Override
   public boolean isAlive() {
      // Alive only while the client is connected and a new frame id was seen within the last 2000
      // ms; lastFrameTime is refreshed only by processFrameData.
      boolean alive = deviceClient.isConnected() &&
              (System.currentTimeMillis() - lastFrameTime < 2000);
      return alive;
   }

   public HeartbeatThread heartbeatThread = null;

   public static final RealtimePlayer instance = new RealtimePlayer();

   /**
    * onFrame gets the payload cut out of a framed packet, and onConnectionChanged runs on
    * mainHandler's thread when the alive state flips.
    */
   public interface FrameListener {
      public void onFrame(RealtimePlayer sender, int seq, byte[] frame);
      public void onConnectionChanged(RealtimePlayer sender, boolean isConnected);
   }

   /**
    * Maps a level to width and height: 2 gives 1920x1080, 0 gives 640x480, and any other value,
    * e.g. 1 or 7, gives 1280x720.
    */
   public static int[] getResolution(int level){
      int width = 1280; // 720P
      int height = 720; // 720P
      if (2 == level) {// 1080P
         width = 1920;
         height = 1080;
      } else if (0 == level) { // VGA
         width = 640;
         height = 480;
      }
      return new int[]{width, height};
   }

   /**
    * Polls every 5 ms and checks liveness once per second. An interrupt or a cleared running flag
    * ends the loop, after which the thread closes the device client.
    */
   public class HeartbeatThread extends Thread {
      public boolean running = true;
      public boolean enabled = true;
      public long lastSent = 0;
      public long lastCheck = 0;
      public long lastPing = 0;

      @Override
      public void run() {
         while (running) {
            try {
               // An interrupt during sleep throws and leaves the loop at once.
               Thread.sleep(5);
            }
            catch (Exception ex) {
               break;
            }

            long now = System.currentTimeMillis();
            if (now - lastCheck >= 1000) {
               lastCheck = now;
               // The alive value is read on this thread but compared and stored on the main
               // handler's thread, so changes to connected and calls to onConnectionChanged happen
               // only there.
               final boolean alive = isAlive();
               mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     if (connected != alive) {
                        connected = alive;

                        if (listener!=null)
                           listener.onConnectionChanged(RealtimePlayer.this, connected);
                     }
                  }
               });

               // Not alive includes a connected client with no new frame for 2 s, so an idle
               // stream also causes the client to be closed and recreated at the fixed device
               // address and port, once per check.
               if (!alive) {
                  deviceClient.close();
                  deviceClient.create("192.168.1.1", 3333);
               }
            }
         }
         // Runs when the loop ends, so stopHeartbeat's join also waits for this close.
         deviceClient.close();
      }
   }


   @Override
   public int init(Context context) {
      // Must run before play, pause, open and the settings getters, which all read commandHandler.
      appContext = context.getApplicationContext();
      deviceClient.registerNotifyListener(this);
      deviceClient.registerConnectStateListener(connectStateListener);

      commandHandler = new CommandHandler(context);
      // Creates the native decoder used by onVideo; frames are ignored until this gives a non-zero
      // handle.
      decoderHandle = lxPro.CreateH264Dc();
      return 0;
   }
 
   @Override
   public int setDataSource(String url) {
      return 0;
   }

   @Override
   public int setMute(boolean bool) {
      return 0;
   }

   @Override
   public int setLooping(boolean bool) {
      return 0;
   }

   @Override
   public void setZoom(int zoom) {
   }

   @Override
   public void setDisplayRegion(int x, int y, int width, int height) {
   }

   @Override
   public int setVolume(int vol) {
      return 0;
   }

   @Override
   public int takeSnapshot(String filename) {
      return 0;
   }

   @Override
   public int play() {
      // Set before open, so frames arriving as soon as the stream opens are marked RECEIVING.
      streamingFlag = STREAMING_PLAYING;

      open();

      return 0;
   }

   @Override
   public void release() {

   }

   @Override
   public int pause() {
      // Clearing the flag first keeps late frames from setting RECEIVING. The local stream is
      // closed before the device is asked to stop sending for the current camera.
      streamingFlag = STREAMING_NONE;
      if(null != realtimeStream){
         realtimeStream.close();
      }
      int cameraType = commandHandler.getDeviceSettingInfo().getCameraType();
      ClientManager.getClient().tryToCloseRTStream(cameraType,
                                                   new SendResponse () {
         @Override
         public void onResponse(Integer code) {
            if (ERROR_CODE_SUCCESS != code) {
               Dbug.e(TAG, "Send failed!!!");
            }
         }
      });
      return 0;
   }

   @Override
   public int start2() {
      startHeartbeat();

      // Binds local UDP port 4567, the same port number sendData writes to on the device; incoming
      // packets reach onUdpPacket.
      udpSocket.bind(4567, this);

      return 0;
   }

   @Override
   public int stop() {
      // Closes the socket first, then stops and waits for the heartbeat, which closes the device
      // client as it exits.
      udpSocket.close();
      stopHeartbeat();
      return 0;
   }

   public final void startHeartbeat() {
      // Only the new thread is kept. The old one is signalled and awaited.
      stopHeartbeat();

      if (null==heartbeatThread) {
         heartbeatThread = new HeartbeatThread();
         heartbeatThread.start();
      }
   }

   public final void stopHeartbeat() {
      if (heartbeatThread != null) {
         heartbeatThread.running = false;
         heartbeatThread.interrupt();
         // Waits for the thread to finish, so its closing the client cannot drop a connection made
         // after this returns.
         try {
            heartbeatThread.join();
         } catch (InterruptedException e) {
         }
         heartbeatThread = null;
      }
   }

   /**
    * Looks for a header referenced from the end of the packet. The last 9 bytes must be the
    * five-byte marker checked here, followed by a little-endian 32-bit offset counted back from
    * the end. At that offset the same marker must start, followed by a little-endian length that
    * must equal the offset minus 14 and be at least 9; a type byte and a 32-bit frame id come
    * next. Returns the length before that header when all checks pass, otherwise the full length.
    */
   public final int processFrameData(byte[] frame) {
      // 寻找起始帧头

      // 搜索帧尾
      int pFrameTail = -1;
      int nFrameSize = 0;

      byte pIndex[] = frame;

      nFrameSize = pIndex.length;
      if (nFrameSize > 9 && pIndex[nFrameSize - 9] == 0 && pIndex[nFrameSize - 8] == 0 && pIndex[nFrameSize - 7] == 0
            && pIndex[nFrameSize - 6] == 1 && (pIndex[nFrameSize - 5] & 0xff) == 0xff) {
         pFrameTail = ((pIndex[nFrameSize - 1] & 0xff) << 24) | ((pIndex[nFrameSize - 2] & 0xff) << 16)
               | ((pIndex[nFrameSize - 3] & 0xff) << 8) | (pIndex[nFrameSize - 4] & 0xff);
         // Offsets of 14 or less, or not inside the packet, are rejected before indexing. Example:
         // 100 bytes with offset 30 put the header at index 70. Its length field must then be 16,
         // and the payload is 16 - 9 = 7 bytes at indexes 84 to 90, ending just before the trailer
         // at 91. The method returns 70.
         if (pFrameTail < nFrameSize && pFrameTail > 14) {
            int nHeaderIndex = nFrameSize - pFrameTail; // 帧头索引
            if (pIndex[nHeaderIndex] == 0 && pIndex[nHeaderIndex + 1] == 0 && pIndex[nHeaderIndex + 2] == 0
                  && pIndex[nHeaderIndex + 3] == 1 && (pIndex[nHeaderIndex + 4] & 0xff) == 0xff) {
               int nHeadrLength = ((pIndex[nHeaderIndex + 8] & 0xff) << 24) | ((pIndex[nHeaderIndex + 7] & 0xff) << 16)
                     | ((pIndex[nHeaderIndex + 6] & 0xff) << 8) | (pIndex[nHeaderIndex + 5] & 0xff);
               if (nHeadrLength == pFrameTail - 14 && nHeadrLength >= 9) {
                  // 帧头长度正确，开始解析帧头
                  nFrameSize -= pFrameTail;
                  int nframeType = pIndex[nHeaderIndex + 9];
                  // Bytes 10 to 13 after the header start form the frame id, low byte first.
                  int nwidth = ((pIndex[nHeaderIndex + 13] & 0xff) << 24) | ((pIndex[nHeaderIndex + 12] & 0xff) << 16)
                        | ((pIndex[nHeaderIndex + 11] & 0xff) << 8);
                  int newFrameId = nwidth | (pIndex[nHeaderIndex + 10]&0xff);

                  // A repeated id is skipped entirely, so duplicates neither refresh the alive
                  // timer nor reach the listener.
                  if (newFrameId != lastFrameId) {
                     long now = System.currentTimeMillis();
                     lastFrameTime = now;
                     lastFrameId = newFrameId;

                     byte[] frameBuffer = new byte[nHeadrLength - 9];
                     // pIndex.length - pFrameTail equals nHeaderIndex, so the copy starts right
                     // after the 14 header bytes.
                     System.arraycopy(pIndex, pIndex.length - pFrameTail + 14, frameBuffer, 0, frameBuffer.length);
                     if (null != listener) {
                        // The type byte from the header is passed in the seq parameter position.
                        listener.onFrame(RealtimePlayer.this, nframeType, frameBuffer);
                     }
                  }
               }
            }
         }
      }
      return nFrameSize;
   }

   @Override
   public int getPlayerType() {
      return 1;
   }

   @Override
   public String getProperty(int key) {
      return null;
   }

   /**
    * Asks the device to start sending with its video type, the resolution level chosen for the
    * current camera and that camera's frame rate. The reply is only logged.
    */
   public final void openRealtimeStream() {
      int format = getRtsFormat();
      int cameraType = commandHandler.getDeviceSettingInfo().getCameraType();

      Dbug.i(TAG, "open rts...........");

      int resolutionLevel = getResolutionLevel();
      int[] resolution = getResolution(resolutionLevel);
      int framerate = getFrameRate(cameraType);
      ClientManager.getClient().tryToOpenRTStream(cameraType,
              format,
              resolution[0],
              resolution[1],
              framerate,
              new SendResponse() {
                 @Override
                 public void onResponse(Integer code) {
                    if (ERROR_CODE_SUCCESS != code) {
                       Dbug.e(TAG, "Send failed!!!");
                    }
                    Dbug.e(TAG, "open state:" + code + " !!!");
                 }
              });
   }

   /**
    * Falls back to format 1 when no device description is available yet.
    */
   public int getRtsFormat() {
      DeviceDesc settingInfo = commandHandler.getDeviceDesc();
      int format;
      if(null != settingInfo){
         format = settingInfo.getVideoType();
      }else{
         format = 1;
         Dbug.e(TAG, "getRtsFormat: settingInfo is null");
      }

      return format;
   }

   /**
    * The stored level for each camera defaults to 1 and is kept only if the device lists it.
    * Non-numeric entries are skipped. With no match, the first entry is used if it is numeric.
    * A null or empty list, or a non-numeric first entry, leaves the stored level unchanged.
    */
   public int getResolutionLevel() {
      int cameraType = commandHandler.getDeviceSettingInfo().getCameraType();
      int backID;
      String support[];

      if (cameraType == 0) {
         backID = PreferencesHelper.getSharedPreferences(appContext).getInt("rt_front_res_level", 1);
         support = commandHandler.getDeviceDesc().getFront_support();
      } else {
         backID = PreferencesHelper.getSharedPreferences(appContext).getInt("rt_rear_res_level", 1);
         support = commandHandler.getDeviceDesc().getRear_support();
      }
      if (null != support && 0 < support.length) {
         boolean isSupport = false;
         for (int i = 0; i < support.length; i++) {
            if (!TextUtils.isDigitsOnly(support[i])) {// 不是数字，过滤。
               continue;
            }
            if (backID == Integer.parseInt(support[i])) {
               isSupport = true;
               break;
            }
         }
         // Example: stored level 1 with support {"0", "2"} has no match, so 0 is returned; with
         // {"x", "1"} the match on "1" keeps 1.
         if (!isSupport && TextUtils.isDigitsOnly(support[0])) {
            backID = Integer.parseInt(support[0]);
         }
      }
      return backID;
   }

   /**
    * Defaults to 30 fps without setting info. Camera type 1 reads the rear rate, and every other
    * type reads the front rate.
    */
   public final int getFrameRate(int cameraType) {
      int fps = 30;
      DeviceSettingInfo settingInfo = commandHandler.getDeviceSettingInfo();
      if(null != settingInfo){
         if(cameraType == 1){ //后视帧率
            fps = settingInfo.getRearRate();
         } else{
            fps = settingInfo.getFrontRate();
         }
      }
      return fps;
   }

   /**
    * Every notification goes through the command handler, which is created here if init has not
    * run. Only successful OPEN_RT_STREAM and OPEN_PULL_RT_STREAM notifications also reconfigure
    * the stream.
    */
   @Override
   public void onNotify(NotifyInfo info) {
      if (info == null) return;
      if(null == commandHandler){
         commandHandler = new CommandHandler(appContext);
      }
      if(info.getErrorType() != 0){
         commandHandler.handleErrorCommand(info);
      }else{
         commandHandler.handleCommand(info);
         switch (info.getTopic()) {
            case "OPEN_RT_STREAM":
            case "OPEN_PULL_RT_STREAM":
               int camera_type = commandHandler.getDeviceSettingInfo().getCameraType();
               boolean isFrontCamera = camera_type == 0;
               Dbug.i(TAG, "isFrontCamera: " + isFrontCamera + ", Open result:" + info);
               SharedPreferences sharedPreferences;
               // Each camera keeps its live settings in its own preference file. Missing keys fall
               // back to 640x480, 30 fps and an 8000 sample rate.
               sharedPreferences = isFrontCamera ? PreferencesHelper.getSharedPreferences("front_view_info")
                       : PreferencesHelper.getSharedPreferences("rear_view_info");
               // Replaces realtimeStream with the manager's stream for the device's net mode, the
               // same call open uses.
               realtimeStream = LiveStreamManager.getInstance(commandHandler.getDeviceDesc().getNetMode());
               // The stored resolution is applied only when live_v_format is 0, which is also its
               // default.
               if (sharedPreferences.getInt("live_v_format", 0) == 0) {
                  int width = sharedPreferences.getInt("live_v_width", 640);
                  int mHeight = sharedPreferences.getInt("live_v_height", 480);
                  realtimeStream.setResolution(width, mHeight);
               }
               realtimeStream.setFrameRate(sharedPreferences.getInt("live_v_fps", 30));
               realtimeStream.setSampleRate(sharedPreferences.getInt("live_a_sample", 8000));
               break;
         }
      }
   }


   /**
    * Response code the device client reports for success.
    */
   public static final int ERROR_CODE_SUCCESS = 1;
   public static final String TAG = "lxJlSdk";

   @Override
   public int sendData(byte[] buf) {
      // Returns -1 without a device client. Otherwise it sends to UDP port 4567 at the fixed
      // device address and returns 0 regardless of the send.
      if (deviceClient == null) return -1;

      udpSocket.send("192.168.1.1", 4567, buf);

      return 0;
   }

   @Override
   public void onUdpPacket(UdpClient client, byte[] packet, int length) {
      // Incoming packets are only dumped as hex for debugging.
      HexUtils.dump("Jl UdpFrom:", true, packet, length);
   }

   public final void open() {
      int port;
      // A negative net mode aborts before any stream is touched.
      int netMode = commandHandler.getDeviceDesc().getNetMode();
      if (netMode < 0) {
         Dbug.e(TAG, "Unknown protocol:" + netMode);
         return;
      }
      // the stream port depends on the net mode and, for net mode 1, on the camera type
      if (netMode == 1){
         port = commandHandler.getDeviceSettingInfo().getCameraType() == 0
                 ? 2224
                 : 2225;
      }else {
         port =  2229;
      }


      realtimeStream = LiveStreamManager.getInstance(netMode);
      // The listener is registered before checking whether the stream is already receiving.
      realtimeStream.registerStreamListener(realTimeListener);

      Dbug.i(TAG, "createStream==========protocol=" + netMode +  ", port=" + port + ", " +realtimeStream.isReceiving());
      // An already receiving stream is left as is, and no open request is sent.
      if (!realtimeStream.isReceiving()) {
         boolean isCreate = false;
         // Net mode 0 creates the stream with the client's address and needs it to be non-empty.
         // Net mode 1 creates it on the port alone. Other modes create nothing and reach the
         // failure branch.
         if (netMode == 0) {
            String ip = ClientManager.getClient().getAddress();
            if (!TextUtils.isEmpty(ip)) {
               isCreate = realtimeStream.create(port, ip);
            } else {
               Dbug.e(TAG, "IP is null");
            }
         } else  {
            if(netMode == 1){
               isCreate = realtimeStream.create(port);
            } else {
               Dbug.e(TAG, "Unknown protocol:" + netMode);
            }
         }

         if (isCreate) {
            // Only a created stream is configured and followed by the open request to the device;
            // on failure the stream is closed and the device is not asked.
            realtimeStream.setSoTimeout(5000);
            realtimeStream.useDeviceTimestamp(true);
            realtimeStream.configure(6666, 1234);
            openRealtimeStream();
         } else {
            realtimeStream.close();
            Dbug.e(TAG, "Create client failed");
         }
      } else {
         Dbug.w(TAG, "It's streaming");
      }
   }
}
