/*
 * Talks to one networked device over two channels: a TCP command channel carrying protobuf CmdInFo
 * messages, each framed with a 4-byte little-endian length, and a UDP channel that receives
 * checksummed binary packets. connect binds UDP, opens TCP and starts a GcmdThread that polls the
 * device while the TCP session is in the Cnted state. Received TCP bytes build up in tcpRecvBuf,
 * are split into frames by dcPotoBufCmd and dispatched by onDcCmd, which updates devInfo, devState
 * and sdflist and notifies the Callback. The flags bGetDevInFo and bSyncTime link connection,
 * polling and replies: 1 means a request is pending and gets resent, 2 means the device has
 * answered.
 */
package com.calvadex;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.briviLio.lxEglView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.Log;
import unnamed.HexLogger;
import unnamed.TcpSocket;
import unnamed.RecvBuffer;
import unnamed.UdpSocket;

/**
 * One instance listens to both sockets, so each listener method first checks that the event came
 * from its own tcpSock or udpSock.
 */
public class lxProtoPro implements UdpSocket.Listener,TcpSocket.Listener  {
    private static final String TAG = "lxProtoPro";

    static public final String eDebugUrl="192.168.1.3";
    static public final String eRelesUrl="192.168.210.1";
    static public final String eDevRootPath="/mnt/extsd/FLD_1080P/";

    /**
     * Commands go to TCP port 11000 on mHost; UDP packets are received on local port 12001 and
     * sent to the device on port 12000.
     */
    static public final int mTcpCmdPort=11000;
    static public final int mTcpDnldPort=11001;
    static public final int mUdpRecvPort=12001;
    static public final int mUdpSendPort=12000;

    static public final int RtspProType = 0;
    static public final int getRtspProType(){if(RtspProType==0) return 1;else return 1;}

    /**
     * Each flag is a distinct power of two, so they can be OR-ed together: eGetCmdAllInFo is
     * 1|2|4|8|16|32 = 63.
     */
    static private final int eGetCmdSyncTme =1;
    static private final int eGetCmdVideoStatus =2;
    static private final int eGetCmdSDSpace =4;
    static private final int eGetCmdDevInFo =8;
    static private final int eGetCmdMediaattr =16;
    static private final int eGetCmdDevParameter =32;
    static private final int eGetCmdAllInFo =eGetCmdSyncTme|eGetCmdVideoStatus|eGetCmdSDSpace|eGetCmdDevInFo|eGetCmdMediaattr|eGetCmdDevParameter;

    /**
     * These codes are compared with the little-endian command code in bytes 8-9 of a UDP packet;
     * CMD_STAT_MARKS is compared with the first four bytes.
     */
    static private final int CMD_RecState =0x12;
    static private final int CMD_SDCarInFo =0x11;
    static private final int CMD_STAT_MARKS = 0x3E74525B;
    static private final int CMD_FLYINFO =0xD0;
    static private final int CMD_FLYCTRL =0xE0;
    static private final int CMD_FLYCTRL_RESP =0x80E0;

    static private final String kType ="type";
    static private final String kStatus ="status";

    static private final String klgSdRecPath="SdVideo";
    static private final String klgSdPicPath="SdPhoto";
    static private final String klgLcRecPath="LcVideo";
    static private final String klgLcPicPath="LcPhoto";
    static private final String klgSdCarTmpPath="SdTmp";

    /**
     * Eagerly created singleton; the sockets are static as well, so every caller shares one
     * connection.
     */
    static private final lxProtoPro mPro  = new lxProtoPro();
    static private final TcpSocket tcpSock = new TcpSocket();
    static private final UdpSocket udpSock = new UdpSocket();
    static private final TcpSocket getPicListSock = new TcpSocket();
    /**
     * Read by connect, getUrl, rtspUrl and sendUdp each time they run, so a change made through
     * setHostIpAddr affects later connects and sends, not an open TCP session.
     */
    static public String mHost = eRelesUrl;

    public static String getHostIpAddr(){
        return mHost;
    }
    public static void setHostIpAddr(String host){
        mHost=host;
    }

    public static String getUrl(String fname){
        return "http://"+mHost+":8000/mnt/extsd/FLD_1080P/"+fname;
    }

    public static lxProtoPro getInstance() {
        return mPro;
    }

    public enum lxProtoProCntState  {  //连接状态
        Error,
        Stop,
        Cnting,
        Cnted,
        Data,
    }

    /**
     * Each method is passed this instance; the connection state, DevState and file-list callbacks
     * come from TCP handling, and the photo, record and UdpCmd callbacks come from UDP packets.
     */
    public interface Callback {//回调函数
        void onlxProtoProCntStateCbk(lxProtoPro proPro, lxProtoProCntState cntState) ;
        void onlxProtoProCmdCbk(lxProtoPro proPro,String cmd) ;
        void onlxProtoProDownloadCbk(lxProtoPro proPro, String url , int status,lxProtoProCntState cntState,float fper,int errCode);
        void onlxProtoProRcPhotoCbk(lxProtoPro proPro, byte[] cmdbyte);
        void onlxProtoProRcRecordCbk(lxProtoPro proPro, byte[] cmdbyte);
        void onlxProtoProUdpCmdCbk(lxProtoPro proPro,byte[] byt,int byt_len) ;
        void onlxProtoProDevStateCbk(lxProtoPro proPro, LxProto.DevState devState) ;
        void onlxProtoProFileListCbk(lxProtoPro proPro, List<LxProto.FileItem>files) ;
    }
    /**
     * Passed to tcpSock.connect as its last timing argument, so it must be set before connect to
     * take effect.
     */
    public static int recvTimOutMs = 3000;

    /**
     * Holder for image settings; hasInit tells getCmdJson whether there is anything to send.
     */
    static public class Mediaattr {
        public boolean hasInit=false;
        public int saturation = 0; //色彩饱和度
        public int hue = 0;  //色调
        public int brightness = 0; //亮度
        public int contrast = 0; //反差
        public int specialeffects = 0;  //0:正常(Nomal)、1：黑白(BlackWhite)、2：阴天(Overcast)、 3：日照(Sunny)、4：高反差(Highcontrast)、5：怀旧(Nostalgia)
        public int awb = 0;//白平衡
        public int iso = 0;//感光度
        public int resolution = 0;

        /**
         * Marks every setting as -1 but leaves hasInit unchanged.
         */
        public void cleanSet() {
            this.saturation = -1;
            this.hue = -1;
            this.brightness = -1;
            this.contrast = -1;
            this.specialeffects = -1;
            this.awb = -1;
            this.iso = -1;
            this.resolution = -1;
        }
        /**
         * resolution 1 answers true for both 1080P checks and 0 for 4K; the 720P and 2.5K checks
         * always return false.
         */
        public boolean isSdRlt1080P60F(){return resolution==1;}
        public boolean isSdRlt1080P(){return resolution==1;}
        public boolean isSdRlt720P(){return false;}
        public boolean isSdRlt2p5K(){return false;}
        public boolean isSdRlt4K(){return resolution==0;}

        public boolean isEfeNomal(){return specialeffects==0;}
        public boolean isEfeBlackWhite(){return specialeffects==1;}
        public boolean isEfeOvercast(){return specialeffects==2;}
        public boolean isEfeSunny(){return specialeffects==3;}
        public boolean isEfeHighcontrast(){return specialeffects==4;}
        public boolean isEfeNostalgia(){return specialeffects==5;}

        /**
         * Returns -1 for a null or empty string and -3 when the text is not a JSON object;
         * otherwise returns whatever the JSONObject overload returns.
         */
        public int init(String json) {
            if(TextUtils.isEmpty(json)) {
                return  -1;
            }
            try {
                return init(new JSONObject(json));
            }catch(Exception e) {
                return  -3;
            }
        }
        /**
         * Reads only the keys that are present, e.g. {"hue":5} sets hue to 5, leaves the other
         * fields as they were, and returns 0; if no known key is present it returns -2, and -1 for
         * null.
         */
        public int init(JSONObject jo) {
             if(jo==null) {
                return  -1;
            }
            boolean bInit=false;
            try {
                if(jo.has("saturation")) {
                    saturation = jo.getInt("saturation");
                    bInit=true;
                }
                if(jo.has("hue")) {
                    hue = jo.getInt("hue");
                    bInit=true;
                }
                if(jo.has("brightness")) {
                    brightness = jo.getInt("brightness");
                    bInit=true;
                }
                if(jo.has("contrast")) {
                    contrast = jo.getInt("contrast");
                    bInit=true;
                }
                if(jo.has("specialeffects")) {
                    specialeffects = jo.getInt("specialeffects");
                    bInit=true;
                }
                if(jo.has("awb")) {
                    awb = jo.getInt("awb");
                    bInit=true;
                }
                if(jo.has("iso")) {
                    iso = jo.getInt("iso");
                    bInit=true;
                }
                if(jo.has("resolution")) {
                    resolution = jo.getInt("resolution");
                    bInit=true;
                }
                // hasInit reflects only this call, so an object with none of the keys sets it back
                // to false even after an earlier successful init.
                this.hasInit=bInit;
                Log.debug(TAG,"init: [%d] %s",bInit?1:0,this.toString());
                return bInit ? 0 : -2;
            }catch(Exception e) {
                e.printStackTrace();
                // getInt failed, for example on a non-numeric value: fields read before the
                // failure keep their new values and hasInit is left as it was.
                return  -3;
            }
        }
        public Mediaattr(){ }
        public Mediaattr(Mediaattr mediaattr){
            set(mediaattr);
        }
        /**
         * Copies every field including hasInit; a null source leaves this object unchanged.
         */
        public void set(Mediaattr mediaattr){
            if(mediaattr==null) return ;
            hasInit=mediaattr.hasInit;
            saturation =mediaattr.saturation;
            hue = mediaattr.hue ;
            brightness =mediaattr.brightness ;
            contrast =mediaattr.contrast ;
            specialeffects =mediaattr.specialeffects ;
            awb =mediaattr.awb ;
            iso =mediaattr.iso ;
            resolution=mediaattr.resolution;
        }

        /**
         * Returns null until hasInit is true; otherwise writes all eight fields with type
         * "setmediaattr", including fields the last init did not set, which keep their default 0
         * or earlier values.
         */
        public String getCmdJson() {
            if(!hasInit) return null;
            try {
                JSONObject jo = new JSONObject();
                jo.put(kType, "setmediaattr");
                jo.put("saturation", saturation);
                jo.put("hue", hue);
                jo.put("brightness", brightness);
                jo.put("contrast", contrast);
                jo.put("specialeffects", specialeffects);
                jo.put("awb", awb);
                jo.put("iso", iso);
                jo.put("resolution", resolution);
                return jo.toString();
            }catch(Exception e) {
                return  null;
            }
        }
        @Override
        public String toString() {
            return  "Mediaattr{" +
                    "saturation=" + saturation +
                    ", hue=" + hue +
                    ", brightness=" + brightness +
                    ", contrast=" + contrast +
                    ", specialeffects=" + specialeffects +
                    ", awb=" + awb +
                    ", iso=" + iso +
                    ", resolution=" + resolution +
                    '}';
        }
    }
    /**
     * Inner class, so it polls the enclosing instance; each task has its own timestamp, which
     * keeps it to one send per interval even though the loop runs about every 3 ms.
     */
    public class GcmdThread extends Thread { // 在连接成功后的处理线程
        public boolean IsRun = true;
        private long downLoadTms=0,getSdInFoTms=0,getDevInFoTms=0,syncTimeTms=0,getPermisTms=0;
        @Override
        public void run() {
            while(IsRun) {
                // destroyCmdThread interrupts the thread, so a sleep cut short ends the loop at
                // once instead of waiting for IsRun to be read again.
                try {Thread.sleep(3);}catch (Exception e) {break;}
                long tms=System.currentTimeMillis();
                if(bConted()) {
                    // -1 when no DevState has arrived yet, so permission is only requested after
                    // the device reports 0.
                    int pullPermis= devState!=null?devState.getPullPermis():-1;

                    // Resent every 500 ms while the flag is 1 (set when the state becomes Cnted)
                    // and stops once the reply in onDcCmd sets it to 2; the time sync below
                    // follows the same rule.
                    if(tms-getDevInFoTms>=500 && getDevInFoState(lxProtoPro.this)==1) {
                        getDevInFoTms=tms;
                        lxProtoPro.this.getDevInFo();
                    }
                    if(tms-syncTimeTms>=500 && getSyncTimeState(lxProtoPro.this)==1) {
                        syncTimeTms=tms;
                        lxProtoPro.this.syncTime();
                    }
                    // The state request goes out every 500 ms while connected, and each reply
                    // drives onlxProtoProDevStateCbk.
                    if(tms-getSdInFoTms>=500) {
                        getSdInFoTms=tms;
                        lxProtoPro.this.getDevStateInFo();
                    }
                    // Requests permission at most once per second for as long as the device keeps
                    // reporting 0.
                    if(tms-getPermisTms>=1000 && pullPermis==0) {
                        getPermisTms=tms;
                        applyDevPermis(lxProtoPro.this,true);
                    }
                }
            }
        }
    }
    static private int getDevInFoState(lxProtoPro proPro) {return proPro.bGetDevInFo;}
    static private int getSyncTimeState(lxProtoPro proPro) {return proPro.bSyncTime;}


    public String mJsonCmd=null,mCmd2InFo=null;
    private String UrlFname=null;
    public Callback mCallback = null;
    private byte addNs = 0x00;
    /**
     * Stays null until the first TCP state event, so bConted is false until then.
     */
    private lxProtoProCntState cntState=null;
    /**
     * Packet number of the last CMD_FLYINFO packet delivered; starting at -1 means the first
     * packet (0-255) always passes.
     */
    private int oldSn=-1;
    /**
     * Holds TCP bytes across receive callbacks so that a frame split over several reads is put
     * back together; it is cleared on each new connection and after a parse error.
     */
    private final RecvBuffer tcpRecvBuf =new RecvBuffer(512*1024);

    private LxProto.DevInFo devInfo=null;
    public LxProto.DevState devState=null ;
    /**
     * Gathers file-list batches; this same list object, not a copy, is handed to
     * onlxProtoProFileListCbk.
     */
    private final List<LxProto.FileItem>sdflist=new ArrayList<>();
    /**
     * Serialized form of the previous DevState, used only to decide whether the new state is worth
     * logging.
     */
    private byte[] devStateByte=null;

    private int bHasPtz=-1;
    private String mFwVersion=null;
    private final Mediaattr mMediaattr=new Mediaattr();
    private Mediaattr sMediaattr=null;
    private GcmdThread mCntThread=null;
    /**
     * 0 means idle, 1 means the poll thread should resend the request, 2 means the device has
     * answered.
     */
    private int bGetDevInFo=0,bSyncTime=0;
    /**
     * Sends the permission control command with value 1 to apply or 0 otherwise, and returns the
     * send result.
     */
    static public int applyDevPermis(lxProtoPro proPro, boolean bApply) {
        return proPro.setDevPermis(bApply);
    }

    private lxProtoPro() {
    }

    /**
     * Stops any running poll thread first, so at most one GcmdThread is started by this method;
     * after destroyCmdThread the field is null and a new thread is always created.
     */
    private void createCmdThread() {
        destroyCmdThread();
        if(mCntThread==null) {
            mCntThread =new GcmdThread();
            mCntThread.start();
        }
    }
    /**
     * Walks back-to-back frames (a 4-byte little-endian length, then that many CmdInFo bytes),
     * dispatches each complete one and returns how many bytes they used. For example, with len 10
     * and a header of 4, the frame spans bytes 0-7 and 8 is returned; the 2 remaining bytes stay
     * buffered. Returns 0 when no frame is complete and -1 for null or too-short input.
     */
    private int dcPotoBufCmd(byte[] byt,int len) throws Exception { // 解析命令
        if(byt==null || len<=3 ||byt.length<len) return  -1;
        final int HeadLen=4;
        int Sublen=0,cmdLen=0,k=0;
        // The loop needs more than four bytes left to go on, which leaves room for a header plus
        // at least one payload byte.
        for(k=0,cmdLen=0, Sublen=0;k<len-HeadLen;k+=(cmdLen+HeadLen)) {
            cmdLen =((0xFF & byt[1+k])<<8)
                    | ((0xFF & byt[2+k])<<16)
                    | ((0xFF & byt[3+k])<<24)
                    | (0xFF & byt[0+k]);
            // A length of 0 or less (a set top byte makes it negative) or a frame not yet fully
            // received ends the walk, and its bytes stay in the buffer.
            if(cmdLen<=0 || (k+HeadLen+cmdLen)>len) {
                break;
            }
            byte[] cmdByte=new byte[cmdLen];
            System.arraycopy(byt,k+HeadLen,cmdByte,0,cmdLen);
            Sublen=(k+HeadLen+cmdLen);
            // Frames before a bad one have already been dispatched, but the exception stops Sublen
            // from being returned, so the caller clears the whole buffer instead of consuming.
            try {
                LxProto.CmdInFo cmdInFo= LxProto.CmdInFo.parseFrom(cmdByte);
                onDcCmd(cmdInFo);
            } catch (InvalidProtocolBufferException e) {
                throw new Exception("CmdInFo.parseFrom() 失败:");
            }

        }
        return  Sublen;
    }
    /**
     * Does not join the thread, so it can finish its current pass after this returns.
     */
    private void destroyCmdThread()  {
        if(mCntThread!=null) {
            mCntThread.IsRun=false;mCntThread.interrupt();mCntThread=null;
        }

    }

    /**
     * bScbk decides whether listeners hear about this state; entering Cnted arms both request
     * flags, which the poll thread then acts on.
     */
    private void onCntStateCbk(lxProtoProCntState state,boolean bScbk) {

        cntState=state;
        if(cntState==lxProtoProCntState.Cnted){
            bGetDevInFo=1;bSyncTime=1;
        }
        if(mCallback !=null && bScbk)  mCallback.onlxProtoProCntStateCbk(this,cntState);
    }


    private void onDcCmd(LxProto.CmdInFo cmdInFo) {
        if(cmdInFo==null) return  ;
        switch( cmdInFo.getType() ) {
            case eSyncTimeCmd:{
                // Marks time sync as answered, which stops the resends; the TimeInFo is copied
                // only for the log line.
                bSyncTime=2;
                LxProto.TimeInFo mTInfo =  LxProto.TimeInFo.newBuilder(cmdInFo.getTInfo()).build();
                Log.debug(TAG,"onDcCmd: 时间同步成功:%4d-%02d-%02d %02d:%02d:%02d.%03d z:%d",
                        mTInfo.getYear(),mTInfo.getMonth(),mTInfo.getDay(),
                        mTInfo.getHh(),mTInfo.getMm(),mTInfo.getSs(),mTInfo.getMs(),
                        mTInfo.getTimeZone()
                );
            }break;
            case eDevInFoCmd:
                // Stops the device-info resends; UrlFname takes the first stream's suffix, or null
                // when the device lists no streams.
                bGetDevInFo=2;
                devInfo= LxProto.DevInFo.newBuilder(cmdInFo.getDevInfo()).build();
                UrlFname=devInfo.getStInfoCount()>0?devInfo.getStInfo(0).getUrlSuffix():null;
                // Listeners hear Cnted here, once device info arrives, because onlgTcpSocketState
                // holds back the Cnted callback.
                if(mCallback!=null) mCallback.onlxProtoProCntStateCbk(this,lxProtoProCntState.Cnted);
                break;
            case eCtrlCmd:
                break;
            case eDevSteCmd: {
                // Logs only when the serialized state differs from the previous one by length or
                // by any byte, or on the first state.
                devState = LxProto.DevState.newBuilder(cmdInFo.getDevState()).build();
                byte[]devByte=devState.toByteArray();
                boolean bLog=false;
                if(devStateByte!=null
                        && devStateByte.length==devByte.length )  {
                    int k=0;
                    for(;k<devStateByte.length;k++) {
                        if(devStateByte[k]!=devByte[k]){
                            bLog=true;break;
                        }
                    }
                }else bLog=true;
                if(bLog){
                    // sdState 0 and 1 choose the first two labels; any other value uses the third.
                    String[] strSdState={"未插卡","已插卡","卡异常"};int sdState=devState.getSdState();
                    Log.debug(TAG,"onDcCmd: 设备状态: 电量:%3d%% SD卡:%d.%s %3.2fG %3d%% 录像:%s(%3ds) 流:%d 权限:%d 镜像:%d",
                            devState.getElectricity(),
                            sdState,sdState>=0 && sdState<=1?strSdState[sdState]:strSdState[2],
                            devState.getSdCapacity()/1024.f/1024.f, devState.getUsedPercent(),devState.getSdRecState()==1?"开":"关",devState.getSdRecTime(),devState.getStreamState(),devState.getPullPermis(),
                            devState.getMirrorState()
                    );
                }
                // Saved for the next comparison; the callback below fires on every reply whether
                // or not the state changed.
                devStateByte=devByte;

                if( mCallback!=null ) {
                    mCallback.onlxProtoProDevStateCbk(this, devState);
                }
            }break;
            case eFileListCmd:
                // Lists can arrive in batches: code 1 clears the list, every batch is appended,
                // and code 0 delivers the total. For example, batches of 3 (code 1), 2 (another
                // code) and 1 (code 0) give one callback with 6 items.
                LxProto.AckInFo ackInFo=cmdInFo.getAckInFo();
                List<LxProto.FileItem> lstFItem=cmdInFo.getFlistList();
                if(ackInFo==null || lstFItem==null) {
                    break;
                }
                if(ackInFo.getCode()==1) {
                    sdflist.clear();
                }
                sdflist.addAll(lstFItem);
                if(ackInFo.getCode()==0 && mCallback!=null) {
                    mCallback.onlxProtoProFileListCbk(this,sdflist);
                }
                break;
            case eFileCtrlCmd:
            break;
            default:  break;
        }
    }

    /**
     * False until device info has been received on the current connection.
     */
    public boolean bSupportSdCar() {
        return devInfo!=null && devInfo.getHasSdCar();
    }

    /**
     * Prefixes the 4-byte little-endian length that dcPotoBufCmd expects on the other side, e.g.
     * 300 bytes give the header 2C 01 00 00. Returns -1 for a null socket or empty data, otherwise
     * the socket's send result.
     */
    static public int sendTcpData(TcpSocket sk, byte[] data) {
        if(sk==null ||data==null || data.length==0) return  -1;
        byte[] senData=new byte[data.length+4];
        senData[0]=(byte)((data.length>>0)&0xFF);
        senData[1]=(byte)((data.length>>8)&0xFF);
        senData[2]=(byte)((data.length>>16)&0xFF);
        senData[3]=(byte)((data.length>>24)&0xFF);
        System.arraycopy(data,0,senData,4,data.length);
        return sk.send(senData);
    }




    /**
     * Like the other request builders, it only sends; the reply arrives later through
     * onlgTcpSocketRecvCbk and onDcCmd.
     */
    public int getDevInFo() {
        LxProto.CmdInFo.Builder cmdBuilder= LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eDevInFoCmd);
        LxProto.CmdInFo cmdInFo= cmdBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }
    public String getFwVersionStr() {
        return mFwVersion;
    }
    /**
     * Only clears the cached PTZ flag and firmware string, so getFwVersionStr returns null
     * afterwards.
     */
    public int getDevParameter() {
        bHasPtz=-1;mFwVersion=null;
        return  0;
    }
    public int getDevStateInFo() {
        LxProto.CmdInFo.Builder cmdBuilder= LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eDevSteCmd);
        LxProto.CmdInFo cmdInFo= cmdBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }
    private int setDevPermis(boolean bApply) {
        LxProto.CtrlCmd.Builder ctrlBuilder=LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlStPermisCmd).setValue(bApply?1:0);
        LxProto.CmdInFo.Builder cmdBuilder=LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd).
                setCtrl(ctrlBuilder.build());
        LxProto.CmdInFo cmdInFo=cmdBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());

    }
    /**
     * setAct(3) and setType(0) select delete and file, as their inline comments say; the return
     * value is only the send result.
     */
    public int deleteFile(String fname) {
        LxProto.FileCtrl.Builder fctrlBld= LxProto.FileCtrl.newBuilder().setAct(3)/*delete*/.setType(0)/*file*/;
        fctrlBld.setName(fname);
        LxProto.CmdInFo.Builder infoBuilder= LxProto.CmdInFo.newBuilder().setType(LxProto.CmdType.eFileCtrlCmd).setFctrl(fctrlBld.build());

        LxProto.CmdInFo cmdInFo= infoBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }
    /**
     * The reply arrives in batches that onDcCmd collects into sdflist.
     */
    public int getFileList(int start) {
        LxProto.CmdInFo.Builder cmdBuilder= LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eFileListCmd);
        LxProto.CmdInFo cmdInFo= cmdBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }

    public int getMediaattr() {
        mMediaattr.hasInit=false;
        return  0;
    }
    /**
     * Returns a copy, so changes made by the caller do not reach mMediaattr.
     */
    public Mediaattr getMediaattrInFo() { //取得信息
        return  new Mediaattr(mMediaattr);
    }
    /**
     * Returns -1 for null, -2 when the settings were never initialised, otherwise 0.
     */
    public int setMediaattr(Mediaattr msf) {
        if(msf==null) return -1;
        if(msf.hasInit==false) return -2;
        return  0;
    }
    public void setUrlFname(String fname) {
        UrlFname=fname;
    }
    /**
     * Maps -1 to Error, 0 to Stop and 1 to Cnted and ignores any other value. On Cnted the stale
     * buffer and device data are dropped and the callback is held back until the device-info reply
     * arrives; Error and Stop are passed to listeners at once.
     */
    @Override
    public void onlgTcpSocketState(TcpSocket tcpSocket, int state) {
        if(tcpSocket !=tcpSock) return ;
        lxProtoProCntState cntState=null;
        switch(state){
            case -1:
                cntState=lxProtoProCntState.Error;break;
            case 0:
                cntState=lxProtoProCntState.Stop;break;
            case 1:
                cntState=lxProtoProCntState.Cnted;
                 tcpRecvBuf.clear();
                devState =null;devInfo=null;
                break;
            default: break;
        }
        if (cntState != null) {
            onCntStateCbk( cntState, cntState!=lxProtoProCntState.Cnted);
        }
    }

    /**
     * Appends the new bytes, then parses the whole buffer from its start; only the bytes of
     * complete frames are consumed.
     */
    @Override
    public void onlgTcpSocketRecvCbk(TcpSocket tcpSocket, byte[] byt, int byt_len) {
        if(tcpSocket !=tcpSock) return ;
        tcpRecvBuf.append(byt ,byt_len);
        byt=tcpRecvBuf.bytes();
        try {
            int sublen=dcPotoBufCmd( byt,byt==null ?0:byt.length);
            if(sublen>0)  tcpRecvBuf.consume(sublen);
        }catch(Exception e) {
            e.printStackTrace();
            HexLogger.logHex("onDcPotoBuf error: ",true,byt,byt.length);
            HexLogger.logHex("接收 处理 sublen=: ",true,byt,byt.length);
            // Dropping everything, including any partial next frame, lets parsing start again at
            // the next frame boundary.
            tcpRecvBuf.clear();
        }
    }


    /**
     * Packet layout: bytes 0-3 are the start mark, 4-5 the packet size, 7 the packet number, 8-9
     * the command code (all little-endian), 10 the checksum, and the payload starts at 12. Every
     * packet is hex-logged before the socket and size checks.
     */
    @Override
    public void onlxUdpSocketCbk(UdpSocket udpSocket, byte[] data, int size) {
        if(data==null || size<=0 || data.length<size) return  ;
        HexLogger.logHex("ProtoPro 操控回调",true,data,size);
        if(udpSocket !=udpSock || size<12) return ;
        // Packets are dropped while connected without permission, i.e. while the last DevState
        // reports a pull permission other than 1.
        if(isDevBusy())  return ;
        int stMark=((0xFF & data[0])<<0)|((0xFF & data[1])<<8)|((0xFF & data[2])<<16)|((0xFF & data[3])<<24);
        int pkg_size=((0xFF & data[4])<<0)|((0xFF & data[5])<<8);
        if(stMark!=CMD_STAT_MARKS || pkg_size>size ) return ;
        // The checksum covers all received bytes (size), while pkg_size limits how much payload is
        // copied.
        if(!checkUdpPkg(data,size)) {
            HexLogger.logHex("lxProtoPro 飞控回调 校验失败",true,data,size);
            return ;
        }
        int pkgNum=0xFF&data[7];
        int cmdCode=(0xFF&data[8])|((0xFF&data[9])<<8);
        switch(cmdCode) {
            case CMD_RecState:
                // Payload length is pkg_size minus the 12-byte header, e.g. pkg_size 20 gives 8
                // bytes from offset 12; an empty payload gets no callback.
                int len=pkg_size-12;
                if(len>0) {
                    byte[] cmdBuf=new byte[len];
                    System.arraycopy(data,12,cmdBuf,0,len);
                    HexLogger.logHex("lxProtoPro 录像状态回调",true,cmdBuf,cmdBuf==null ?0:cmdBuf.length);
                    if( mCallback !=null) {
                        mCallback.onlxProtoProRcRecordCbk(this,cmdBuf);
                    }
                }
                break;
            case CMD_SDCarInFo:
                int mLen=pkg_size-12;
                if(mLen>0) {
                    byte[] cmdBuf=new byte[mLen];
                    System.arraycopy(data,12,cmdBuf,0,mLen);
                    HexLogger.logHex("lxProtoPro 拍照状态回调",true,cmdBuf,cmdBuf==null ?0:cmdBuf.length);
                    if( mCallback !=null) {
                        mCallback.onlxProtoProRcPhotoCbk(this,cmdBuf);
                    }
                }
                break;
            case CMD_FLYINFO:
                // A repeated packet number is dropped; unlike the cases above, a packet with no
                // payload still reaches the callback as an empty array.
                if(oldSn==pkgNum) return ;
                oldSn=pkgNum;
                if(pkg_size>=12) {
                    int mSize=pkg_size-12;
                    byte[] byt=new byte[mSize];
                    System.arraycopy(data,12,byt,0,mSize);
                    if(mCallback!=null)
                        mCallback.onlxProtoProUdpCmdCbk(this,byt,byt.length);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Adds every byte except index 10, folds the carries back into 8 bits and inverts the result.
     * For example, a sum of 0x1F3 folds to 0xF3+0x01 = 0xF4, and ~0xF4 gives 0x0B, which goes into
     * byte 10.
     */
    public byte getCheckUdpPkg(byte[] pkg) {
        if(pkg==null || pkg.length<=0) return  0;
        int i=0;
        int sum=0;
        for(i=0;i<pkg.length;i++) {
            if(i==0x0A) continue;
            sum+=(0xFF & pkg[i]);
        }
        while((sum>>8)!=0)
            sum=(sum&0x00FF)+(sum>>8);
        sum=~sum;
        return  (byte)(sum&0xFF);
    }
    /**
     * Same sum as getCheckUdpPkg over the first len bytes, compared with byte 10; when len is 10
     * or less, chks stays -1 and the result is always false.
     */
    public boolean checkUdpPkg(byte[] byt,int len) {
        if(byt==null || len<=0 || byt.length<len) return  false;
        int i=0;
        int sum=0;
        int chks=-1;
        for(i=0;i<len;i++) {
            if(i==0x0A) {
                chks=(0xFF & byt[i]);
                continue;
            }
            sum+=(0xFF & byt[i]);
        }
        while((sum>>8)!=0)
            sum=(sum&0x00FF)+(sum>>8);
        sum=~sum;
        return  ((sum&0xFF))==chks;
    }
    public int rtspRestart() {
        return  0;
    }

    /**
     * Locale.ENGLISH keeps the formatting the same on any device locale.
     */
    public String rtspUrl(Context mCont) {
        return String.format(Locale.ENGLISH, "rtsp://%s",mHost);
    }

    /**
     * Needs both an open socket and the Cnted state, so it is false between the socket reporting
     * connected and nothing, and false again after Error or Stop.
     */
    public boolean bConted() {
        return tcpSock.isConnected() && cntState ==lxProtoProCntState.Cnted;
    }
    /**
     * -1 until a DevState has been received.
     */
    public int hasDevPermis(){return devState!=null?devState.getPullPermis():-1;}
    /**
     * Never true while disconnected, so UDP packets are only dropped during a connected session
     * that lacks permission.
     */
    public boolean isDevBusy() {
        return ( bConted() && hasDevPermis()!=1 );
    }
    /**
     * Returns 0 at once; whether the TCP connection succeeds is reported later through
     * onlgTcpSocketState. The poll thread starts right away but does nothing until bConted is
     * true.
     */
    public int connect( ) {
        getPicListSock.TAG=TAG+"图片列表";
        tcpSock.TAG=TAG+"命令";
        UrlFname=null;
        udpSock.bind(mUdpRecvPort,this);
        tcpSock.connect(mHost,mTcpCmdPort,500,recvTimOutMs ,this);
        createCmdThread();
        return 0;
    }
    /**
     * Stops the poll thread before closing the sockets, so it does not send on a socket being
     * closed.
     */
    public void disConnect() {
        UrlFname=null;
        destroyCmdThread();
        if(udpSock!=null) udpSock.close();
        if(tcpSock!=null) tcpSock.close();
    }

    /**
     * Value 2 selects the right camera and 1 the other.
     */
    public int SwitchCamera(boolean bRight) {
        LxProto.CtrlCmd.Builder ctrlBuilder=LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlStreamIdCmd);
        if(bRight)
            ctrlBuilder.setValue(2);
        else ctrlBuilder.setValue(1);
        LxProto.CmdInFo.Builder cmdBuilder=LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd).
                setCtrl(ctrlBuilder.build());
        LxProto.CmdInFo cmdInFo=cmdBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }

    /**
     * The struct-tm style fields are converted: year is offset by 1900 and the month is 0-based.
     * The time zone is sent as the absolute offset in seconds, so its sign is dropped: -480
     * minutes becomes 28800. Milliseconds are always 0.
     */
    public int syncTime() {
        lxEglView.lxTm tm=   lxEglView.getTm(false);
        int zn=Math.abs(tm.tz_minuteswest);
        LxProto.TimeInFo mTInfo= LxProto.TimeInFo.newBuilder().
                setYear(tm.tm_year+1900).setMonth(tm.tm_mon+1).setDay(tm.tm_mday).
                        setHh(tm.tm_hour).setMm(tm.tm_min).setSs(tm.tm_sec).setMs(0).
                        setTimeZone(zn*60).build();

        LxProto.CmdInFo.Builder cmdBuilder=LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eSyncTimeCmd).setTInfo(mTInfo);
        LxProto.CmdInFo cmdInFo=cmdBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }
    /**
     * Sends a capture control with value 0; like the control commands below, it returns only the
     * TCP send result.
     */
    public int takePicture() {
        LxProto.CtrlCmd.Builder ctrlBuilder=LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlSdCapPicCmd).setValue(0);
        LxProto.CmdInFo.Builder cmdBuilder=LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd).
                setCtrl(ctrlBuilder.build());
        LxProto.CmdInFo cmdInFo=cmdBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }
    /**
     * Sends the format control with value 1; it is logged so the request shows up in the debug
     * log.
     */
    public int setSdFormat() {
        LxProto.CtrlCmd.Builder ctrlBuilder=LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlSdFormatCmd).setValue(1);
        LxProto.CmdInFo.Builder cmdBuilder=LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd).
                setCtrl(ctrlBuilder.build());
        LxProto.CmdInFo cmdInFo=cmdBuilder.build();
        Log.debug(TAG,"发送: setSdFormat");
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }

    /**
     * Value 1 starts SD recording and 0 stops it.
     */
    public int sdRecord(boolean bOpen) {
        LxProto.CtrlCmd.Builder ctrlBuilder=LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlSdRecSteCmd).setValue(bOpen?1:0);
        LxProto.CmdInFo.Builder cmdBuilder=LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd).
                setCtrl(ctrlBuilder.build());
        LxProto.CmdInFo cmdInFo=cmdBuilder.build();
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }
    /**
     * The value is passed to the device unchecked.
     */
    public int setMirror(int value) {
        LxProto.CtrlCmd.Builder ctrlBuilder=LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlStMirrorCmd).setValue(value);
        LxProto.CmdInFo.Builder cmdBuilder=LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd).
                setCtrl(ctrlBuilder.build());
        LxProto.CmdInFo cmdInFo=cmdBuilder.build();
        Log.debug(TAG,"发送: setMirror: %d",value);
        return sendTcpData(tcpSock,cmdInFo.toByteArray());
    }

    /**
     * Copies the first len bytes and sends them to mHost on port 12000; returns len on success and
     * -1 on bad arguments or a failed send.
     */
    public int sendUdp(byte[] byt, int len) {
        if(byt==null || len<=0 || byt.length<len)
            return -1;
        byte[]retByte=new byte[len];
        System.arraycopy(byt,0,retByte,0,len);
        return udpSock.send(mHost,mUdpSendPort,retByte)==true?len:-1;
    }


}
