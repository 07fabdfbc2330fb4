/*
 * Controls one lamp: the ON and OFF buttons send switch commands through ModeSendTcp, and the
 * SeekBarDelay view posts delay requests to the shared handler. For each delay request the handler
 * sends a delay frame over the app socket and starts a countdown that ticks once a minute. Each
 * tick posts an arg1 code back to the handler, which moves the delay view and, at zero, marks the
 * lamp open or closed and persists myapp.arrli through DataSPUtil. Broadcasts either bump the tv5
 * value or trigger a list refresh, shown with a progress dialog and a 5-second timeout message.
 * onStop saves the remaining minutes into the LampItem, and onStart restarts the countdown from
 * them.
 */
package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.ModeSendTcp;
import com.ixvemex.util.String_to_TimeUtil;
import com.ixvemex.view.SeekBarDelay;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 灯控制界面，功能有ON、OFF、延时设置
 */
public class Lamp10Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The lamp being controlled, taken from myapp.controllamp; its open state, delay fields and id
     * are read and written here.
     */
    LampItem li;
    MyApplication myapp;

    Timer timer;//全局的计时器
    TimerTask timertask;//全局的定时执行的task
    /**
     * Minutes left in the running countdown. The timer thread decrements it and the handler reads
     * it, so it is shared between the two threads.
     */
    int delaytime_for_timer;
    int mWidth;
    /**
     * Pixels the delay marker moves per elapsed minute: half the screen minus a tenth, split into
     * 125 steps. For a width of 1080 this is (540 - 108) / 125 = 3.456.
     */
    float length_close_onepiece;
    /**
     * Length in minutes of the countdown as started. Total minus remaining gives the minutes
     * elapsed, which set the marker offset.
     */
    int delaytimeTotal;
    String delaytype;//要设置的延时类型
    float delayx;//计时开始时的x位置
    boolean delaystopped;//onStop停下了还没走完的计时
    String_to_TimeUtil util;//时间转换类

    ProgressDialog dialog;
    ModeSendTcp mst;
    DataSPUtil dsp;
    /**
     * 延时label
     */
    SeekBarDelay delay;
    /**
     * ON
     */
    Button btn_on;
    /**
     * OFF
     */
    Button btn_off;
    myReciever myreciever;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp10);
        myreciever = new myReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
        filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
        // The receiver is registered before the handler exists, so a broadcast arriving during
        // onCreate would find handler null.
        registerLocalReceiver(myreciever, filter);
        myapp = (MyApplication) getApplication();
        dsp = new DataSPUtil(this);
        mWidth = myapp.getDisplayWidth();
        length_close_onepiece = ((mWidth / 2f - mWidth / 10f)) / 125f;
        li = myapp.controllamp;
        delaytime_for_timer = li.delaytime;
        // A message is matched on what (2, 3, 4) first, then on the timer codes in arg1, and only
        // then treated as a delay request, so a delay request must leave what at 0.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 2) {//刷表
                    getList();
                    showdialog(handler, 5000);
                } else if (msg.what == 3) {//取表成功
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    // Clearing the flag makes the still-pending timeout message (what 4) do
                    // nothing when it arrives.
                    myapp.isConnectTimeOut = false;
                    Toast.makeText(Lamp10Activity.this, "数据更新完毕", Toast.LENGTH_SHORT).show();

                    finish();
                } else if (msg.what == 4) {//取表超时
                    // The timeout toast appears only if the flag is still set and the refresh
                    // dialog is still on screen; otherwise the message is ignored.
                    if (myapp.isConnectTimeOut) {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                Toast.makeText(Lamp10Activity.this, "获取数据超时请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (msg.arg1 == -20000) {//延时关倒计时结束后进行ui更新
                    // End of the off countdown: stop the timer, put the marker back in the middle
                    // as "取消", mark the lamp closed and persist the list.
                    if (timer != null) timer.cancel();
                    timer=null;
                    timertask=null;
                    Log.i("timer", "计时完毕");
                    delay.setRsetView(mWidth / 2f, "取消", Color.BLUE);
                    li.setIsopen(false);
                    dsp.setarrlifronsp(myapp.arrli);
                } else if (msg.arg1 == -10000) {//延时关灯计时中更新ui
                    Log.i("timer", "计时中更新ui");
                    Log.i("timerr", "设置的延时时间是  =" + delaytime_for_timer);
                    // The marker moves right by one step per elapsed minute. With total 30 and 28
                    // left, it sits at x + 3.456 * 2 on a 1080-wide screen.
                    delay.setRsetView((float)msg.obj+length_close_onepiece * (delaytimeTotal - delaytime_for_timer), time_to_string(delaytime_for_timer, false), Color.RED);
                }else if (msg.arg1 == -40000) {//延时开倒计时结束后进行ui更新
                    if (timer != null) timer.cancel();
                    timer=null;
                    timertask=null;
                    Log.i("timer", "延时开计时完毕");
                    li.setIsopen(true);
                    dsp.setarrlifronsp(myapp.arrli);
                    delay.setRsetView(mWidth / 2f, "取消", Color.BLUE);
                }else if (msg.arg1 == -30000) {//延时开灯计时中更新ui
                    Log.i("timer", "计时中更新ui");
                    Log.i("timerr", "设置的延时时间是  =" + delaytime_for_timer);
                    // The on countdown mirrors the off case and moves left from the start position
                    // instead.
                    delay.setRsetView(((float)msg.obj-length_close_onepiece * (delaytimeTotal - delaytime_for_timer)), time_to_string(delaytime_for_timer, true), Color.GREEN);
                } else {
                    // Delay requests carry arg1 as the type (0 off, 1 on, 3 cancel) and obj as
                    // Object[]{time text, Float start x}. Any other shape throws here.
                    int type = msg.arg1;
                    Object[] obj = (Object[]) msg.obj;
                    String msgstring = (String) obj[0];
                    float x = (float)obj[1];
                    int time = 0;
                    switch (type){
                        case 0:
                            // The text is turned into minutes by String_to_TimeUtil. The frame is
                            // sent before the local countdown starts.
                            time = util.StringTotime(msgstring);
                            sendtcpdelay(time,0);
                            starttimmer(time,0,x);
                            break;
                        case 1:
                            time = util.StringTotime(msgstring);
                            sendtcpdelay(time,1);
                            starttimmer(time,1,x);
                            break;
                        case 3://取消类型
                            // Cancel sends time 0 and stops any local countdown. The marker is not
                            // reset here.
                            time = 0;
                            sendtcpdelay(time,3);
                            if (timer != null) {//取消还没有执行完毕的延时
                                timer.cancel();
                                timer = null;
                                timertask = null;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        init();
    }
    /**
     * 将时间数字转换为字符串，如70 = 1:10
     * @param time
     * @param isOpen
     * @return
     */
    protected String time_to_string(int time, boolean isOpen) {
        // Formats minutes as m:ss-style text in the range 0 to 120: 5 gives "0:05", 60 gives
        // "1:00", 75 gives "1:15", 120 gives "2:00". The isOpen and closed branches apply the same
        // rules.
        String time_string = "";
        if (isOpen) {
            if (time < 60) {
                if (time < 10) {
                    time_string = "0:0"+time;
                }else if (time >= 10) {
                    time_string = "0:"+time;
                }
            }else if (time >= 60) {
                if (time == 60) {
                    time_string = "1:00";
                }else if ((time-60)<10) {
                    time_string = "1:0"+(time-60);
                }else if ((time-60)>=10) {
                    if (time == 120) {
                        time_string = "2:00";
                    }else{
                        time_string = "1:"+(time-60);
                    }
                }
            }
        }else{
            if (time < 60) {
                if (time < 10) {
                    time_string = "0:0"+time;
                }else if (time >= 10) {
                    time_string = "0:"+time;
                }
            }else if (time >= 60) {
                if (time == 60) {
                    time_string = "1:00";
                }else if ((time-60)<10) {
                    time_string = "1:0"+(time-60);
                }else if ((time-60)>=10) {
                    if (time == 120) {
                        time_string = "2:00";
                    }else{
                        time_string = "1:"+(time-60);
                    }
                }
            }
        }
        return time_string;
    }
    /**
     *开启定时器type 0为延时关，type 1 延时开
     * @param time
     */
    protected void starttimmer(final int time, final int type,final float currentx) {
        Log.i("timer", time + "");
        // Remaining and total both start at the requested minutes. onStart relies on this and then
        // overwrites the remaining count after the call.
        delaytime_for_timer = time;
        delaytimeTotal = time;
        delayx = currentx;
        if(type == 0){//延时关
            delaytype = "关";
            if (timer != null) {//上次还有延时没有执行完毕直接取消开始下次延时
                timer.cancel();
                timer = null;
            }
            if (timertask != null) {
                timertask = null;
            }
            // Any earlier countdown was cancelled just above, so at most one timer runs. Daemon
            // mode keeps it from holding the process open.
            timer = new Timer(true);
            timertask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    // This runs on the Timer thread, so it only counts down and posts. All view
                    // and LampItem changes happen in the handler on the thread that created it.
                    delaytime_for_timer--;
                    if (delaytime_for_timer == 0) {//计时为0，计时结束，发消息更新ui
                        msg.arg1 = -20000;
                        msg.obj = currentx;
                        msg.sendToTarget();
                    }else {
                        msg.arg1 = -10000;
                        msg.obj = currentx;
                        msg.sendToTarget();
                    }
                }
            };
            // The first tick comes a full minute after start, and then one every minute, so a
            // countdown of N minutes ends after N ticks.
            timer.schedule(timertask, 60000L, 60000L);
            Log.i("timer", "timer延时关闭 ---开始执行");
        }else if (type == 1) {//延时开
            delaytype = "开";
            if (timer != null) {//上次还有延时没有执行完毕直接取消开始下次延时
                timer.cancel();
                timer = null;
            }
            if (timertask != null) {
                timertask = null;
            }
            timer = new Timer(true);
            timertask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    delaytime_for_timer--;
                    if (delaytime_for_timer == 0) {//计时为0，计时结束，发消息更新ui
                        msg.arg1 = -40000;
                        msg.obj = currentx;
                        msg.sendToTarget();
                    }else {
                        msg.arg1 = -30000;
                        msg.obj = currentx;
                        msg.sendToTarget();
                    }
                }
            };
            timer.schedule(timertask, 60000L, 60000L);
            Log.i("timer", "timer延时开 ---开始执行");
        }
    }
    /**
     *
     * 发送延时命令
     * @param time
     */
    protected void sendtcpdelay(int time,int type) {
        Log.i("delay","延迟时间是 ="+time+"    延迟类型的="+type);
        byte[] msg = null;
        if (!myapp.isLong_range_control) {//不是远程控制
            // Local frame layout: bytes 0-1 are the AA 55 header, 2 is the source address, 3 is
            // the lamp id, 4-5 are left at 0, 6-7 are the 08 A6 command, 8-12 are tv1..tv5, 13 is
            // the minutes and 14 is the type.
            msg = new byte[15];
            msg[0] = (byte) 0xAA;
            msg[1] = (byte) 0x55;// 数据头
            msg[2] = MyApplication.myaddress;// 数据来源
            msg[3] = (byte) li.getId();// 数据目的地
            // 命令类型
            msg[6] = (byte) 0x08;
            msg[7] = (byte) 0xA6;
            msg[8] = (byte) myapp.tv1;
            msg[9] = (byte) myapp.tv2;
            msg[10] = (byte) myapp.tv3;
            msg[11] = (byte) myapp.tv4;
            msg[12] = (byte) myapp.tv5;
            // The cast keeps only the low 8 bits. Values up to 127 pass unchanged, while 130 would
            // become -126.
            msg[13] = (byte) time;
            msg[14] = (byte) type;
            // For type 3 the frame is rebuilt with the same fields, except that byte 14 stays at
            // 0.
            if(type==3){
                msg = new byte[15];
                msg[0] = (byte) 0xAA;
                msg[1] = (byte) 0x55;// 数据头
                msg[2] = MyApplication.myaddress;// 数据来源
                msg[3] = (byte) li.getId();// 数据目的地
                // 命令类型
                msg[6] = (byte) 0x08;
                msg[7] = (byte) 0xA6;
                msg[8] = (byte) myapp.tv1;
                msg[9] = (byte) myapp.tv2;
                msg[10] = (byte) myapp.tv3;
                msg[11] = (byte) myapp.tv4;
                msg[12] = (byte) myapp.tv5;
                msg[13] = (byte) time;
            }
        } else {// 远程控制
            byte[] temp = new byte[15];
            temp[0] = (byte) 0xAA;
            temp[1] = (byte) 0x55;// 数据头
            temp[2] = MyApplication.myaddress;// 数据来源
            temp[3] = (byte) li.getId();// 数据目的地
            // 命令类型
            temp[6] = (byte) 0x08;
            temp[7] = (byte) 0xA6;
            temp[8] = (byte) myapp.tv1;
            temp[9] = (byte) myapp.tv2;
            temp[10] = (byte) myapp.tv3;
            temp[11] = (byte) myapp.tv4;
            temp[12] = (byte) myapp.tv5;
            temp[13] = (byte) time;
            temp[14] = (byte) type;
            // For remote control the same 15-byte frame is wrapped by getSendMSG_forserver before
            // sending.
            msg = myapp.getSendMSG_forserver(temp);
            if(type==3){
                temp = new byte[15];
                temp[0] = (byte) 0xAA;
                temp[1] = (byte) 0x55;// 数据头
                temp[2] = MyApplication.myaddress;// 数据来源
                temp[3] = (byte) li.getId();// 数据目的地
                // 命令类型
                temp[6] = (byte) 0x08;
                temp[7] = (byte) 0xA6;
                temp[8] = (byte) myapp.tv1;
                temp[9] = (byte) myapp.tv2;
                temp[10] = (byte) myapp.tv3;
                temp[11] = (byte) myapp.tv4;
                temp[12] = (byte) myapp.tv5;
                temp[13] = (byte) time;
                msg = myapp.getSendMSG_forserver(temp);
            }
        }
        // msg_case is set before sending so that the reply is routed as a device-handling
        // response.
        myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
        myapp.sendSocket(msg);
    }
    private void init(){
        delay = (SeekBarDelay) findViewById(R.id.delay);
        // The view gets the handler, so the handler must be created before init() is called, as
        // onCreate does.
        delay.CPinitView(this, handler);
        btn_on = (Button) findViewById(R.id.btn_open);
        btn_off = (Button) findViewById(R.id.btn_close);
        btn_on.setOnClickListener(this);
        btn_off.setOnClickListener(this);
        mst = new ModeSendTcp(myapp);
        util = new String_to_TimeUtil();
    }
    public void closeme(View v){
        this.finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open://开灯
                // Type 10 toggles from the local state and flips it, so the opposite state is set first.
                li.setIsopen(false);
                mst.sendtcpbylamponoroff(li, li.isIsopen());
                break;
            case R.id.btn_close://关灯
                // Close mirrors open: the state is set to true, and that true is what is passed to
                // the send call.
                li.setIsopen(true);
                mst.sendtcpbylamponoroff(li, li.isIsopen());
                break;
            default:
                break;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Records whether a countdown was cut short with minutes left, so that onStart knows to
        // resume it.
        delaystopped = timer != null && delaytime_for_timer > 0;
        if (timer != null) {//当用户退出activity的时候，不管灯正处于关闭中还是开计时中，就执行保存操作
            timer.cancel();
            timer = null;
            timertask = null;
            // Only a running timer triggers a save, so the LampItem keeps its earlier delay values
            // when none was running.
            savedelaytime(delaytime_for_timer,delaytype);//delaytype标记延时是开还是关
        }
    }
    /**
     * 本地保存当前延时值及延时类型
     */
    private void savedelaytime(int delaytime,String delaytype) {
        // The stop time is stored with the remaining minutes and type, and the whole lamp list is
        // persisted with them.
        long stoptime = System.currentTimeMillis();//获取时间戳
        li.delaytime = delaytime;
        li.stoptime = stoptime;
        li.delaytype = delaytype;// 跟随lampitem一起保存
        dsp.setarrlifronsp(myapp.arrli);
    }
    @Override
    protected void onStart() {
        super.onStart();
        //回到界面时 onStop停下的计时从保存的剩余时间继续
        if (delaystopped) {
            // The restart uses the original total so that the marker offset stays right. No frame
            // is sent, and the first tick again waits a full minute.
            starttimmer(delaytimeTotal, "开".equals(delaytype) ? 1 : 0, delayx);
            // Must follow starttimmer, which resets the remaining count. With total 30 and 12
            // saved, the next tick shows 11 and an offset of 19 steps.
            delaytime_for_timer = li.delaytime;
        }
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(myreciever);
        // Dismissing a dialog still on screen before the activity is destroyed keeps its window
        // from outliving the activity.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    class myReciever extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("ixvemex.activity.Activity_Handle_Broadcast")){//返回开关信息等等
                String str = intent.getStringExtra("详细操作");
                if (str != null && str.equals("成功")) {
                    // On a success reply tv5 is bumped and the new set is stored through
                    // setTableVersion, so the next frame carries the updated byte 12.
                    myapp.tv5++;
                    myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3, myapp.tv4, myapp.tv5);
                }else if (str != null && str.equals("刷表") ) {
                    // A refresh request is handed to the handler (what 2), which fetches the list
                    // and shows the waiting dialog.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.sendToTarget();//取最新表
                }
            }else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.sendToTarget();
            }
        }
    }
    /**
     * 获取默认列表
     */
    private void getList(){
        myapp.getList(true);
    }
    /**
     * Created in onCreate on the main thread, and shared by the timer tasks, the receiver, the
     * delay view and the timeout runnable.
     */
    Handler handler;
    /**
     * 等待服务器返回数据的dialog
     */
    private void showdialog(Handler handler, int timeout) {
        // A dialog already on screen is replaced, so repeated refresh requests show only one
        // dialog.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new ProgressDialog(this, 0);
        dialog.setTitle("正在解析");
        dialog.setMessage("正在获取最新数据....");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
        // The timeout message is posted unconditionally and never removed. The isConnectTimeOut
        // flag and the dialog state decide whether it shows anything.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = Lamp10Activity.this.handler.obtainMessage();
                msg.what = 4;
                Lamp10Activity.this.handler.sendMessage(msg);
            }
        }, timeout);
    }
}
