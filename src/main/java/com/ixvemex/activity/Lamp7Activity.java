/*
 * Screen for the application's controllamp device, with an image that reflects its open or closed
 * state. The bt_lamp_7 buttons send commands through ModeSendTcp, and the settings button sends a
 * fixed 14-byte packet on the application socket. Broadcasts reach a receiver that updates
 * counters or queues Handler messages. "刷表" starts a list request with a progress dialog and a
 * 5-second check. GETLIST_SUCCESS dismisses the dialog, shows a toast and closes the screen. "成功"
 * increments tv5 and saves it with setTableVersion. After onCreate, the image changes only when a
 * button is pressed.
 */
package com.ixvemex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.ModeSendTcp;

public class Lamp7Activity extends BaseActivity implements View.OnClickListener {
    MyApplication myapp;
    /**
     * The device shown, taken from myapp.controllamp; its id goes into the settings packet.
     */
    LampItem li;
    ModeSendTcp mst;
    myReciever myreciever;
    ProgressDialog dialog;
    Handler handler;
    Button tv_setting;
    ImageView iv_lamp;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp7);
        myreciever = new myReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
        filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
        registerLocalReceiver(myreciever, filter);
        // Codes: 2 refresh, 3 list arrived, 4 timeout check. myapp is set below, but messages only
        // come once onCreate has returned.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    getList();
                    showdialog(handler, 5000);// 弹出 对话框 动画 最长执行5秒
                } else if (msg.what == 3) {
                    if (dialog != null) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                    myapp.isConnectTimeOut = false;
                    Toast.makeText(Lamp7Activity.this, "数据更新完毕", Toast.LENGTH_LONG)
                            .show();
                    finish();
                } else if (msg.what == 4) {
                    if (myapp.isConnectTimeOut)
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                Toast.makeText(Lamp7Activity.this, "获取数据超时请重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                }
            }

        };
        myapp = (MyApplication) this.getApplication();
        mst = new ModeSendTcp(myapp);
        li = myapp.controllamp;
        iv_lamp = (ImageView) findViewById(R.id.iv_lamp);
    /*  获得控件  LayoutParams，修改宽，并重新赋值给iv_lamp*/
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) iv_lamp
                .getLayoutParams();
        // The image width is half the display width from the application, so 720 gives 360.
        // iv_lamp must sit in a FrameLayout for the cast to succeed.
        lParams.width = myapp.getDisplayWidth() / 2;
        iv_lamp.setLayoutParams(lParams);

        // The starting image comes from the lamp's stored open flag.
        if (li.isIsopen()) {
            iv_lamp.setImageResource(R.drawable.window_s_on);
        } else {
            iv_lamp.setImageResource(R.drawable.window_s_off);
        }
        tv_setting = (Button) findViewById(R.id.tv_setting);
        tv_setting.setOnClickListener(this);
    }

    /**
     * Codes 1 and 0 also set the image to on and off. Code 2 only sends. The image tracks the
     * button pressed, not any answer from the device.
     */
    public void btcontroler(View v) {

        switch (v.getId()) {
            case R.id.bt_lamp_7_1:
                mst.sendtcpbywinonoroff(li, 1);
                iv_lamp.setImageResource(R.drawable.window_s_on);
                break;
            case R.id.bt_lamp_7_2:
                mst.sendtcpbywinonoroff(li, 2);

                break;
            case R.id.bt_lamp_7_3:
                mst.sendtcpbywinonoroff(li, 0);
                iv_lamp.setImageResource(R.drawable.window_s_off);

                break;
            default:
                break;
        }

    }

    public void closeme(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {

        byte[] msg;

        // Local control sends the array directly. Remote control sends what getSendMSG_forserver
        // returns for the same 14 bytes.
        if (!myapp.isLong_range_control) {
            msg = new byte[]{(byte) -86,
                    (byte) 85, (byte) 0,
                    (byte) li.getId(), (byte) 1, (byte) 0, (byte) 7, (byte) 170,
                    (byte) myapp.tv1, (byte) myapp.tv2,
                    (byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5,
                    (byte) 13};

        } else {
            msg = myapp.getSendMSG_forserver(new byte[]{
                    (byte) -86, (byte) 85,
                    (byte) 0, (byte) li.getId(), (byte) 1, (byte) 0,
                    (byte) 7, (byte) 170, (byte) myapp.tv1, (byte) myapp.tv2,
                    (byte) myapp.tv3, (byte) myapp.tv4, (byte) myapp.tv5,
                    (byte) 13});
        }
        // Stored on shared application state before the send, so code that reads msg_case
        // afterwards finds the device-handle case.
        myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
        myapp.sendSocket(msg);
    }

    private void getList() {
        // The reply comes later as the GETLIST_SUCCESS broadcast, which becomes message 3.
        myapp.getList(true);
    }

    /**
     * Each call dismisses a dialog still showing, replaces the dialog field and posts its own
     * code-4 check. Back cancels the dialog; an outside touch does not.
     */
    private void showdialog(Handler handler, int timeout) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new ProgressDialog(this, 0);
        dialog.setTitle("正在解析");
        dialog.setMessage("正在获取最新数据....");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
        // Posted through the parameter but sent to the handler field. Both are the same Handler
        // when the call comes from message 2.
        handler.postDelayed(new Runnable() {
            public void run() {
                Message msg = Lamp7Activity.this.handler.obtainMessage();
                msg.what = 4;
                Lamp7Activity.this.handler.sendMessage(msg);
            }
        }, timeout);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myreciever);
        // A code-4 check still queued after finish finds this dialog dismissed, so it shows no
        // toast.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        super.onDestroy();
    }

    class myReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ixvemex.activity.Activity_Handle_Broadcast")) {
                String str = intent.getStringExtra("详细操作");
                if (str != null) {
                    if (str.equals("成功")) {
                        // tv5 goes up by one and all five parts are saved, so the next settings
                        // packet carries the new value.
                        myapp.tv5++;
                        myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
                                myapp.tv4, myapp.tv5);
                    } else if (str.equals("刷表")) {
                        // Queued as message 2, so getList and the dialog run from handleMessage
                        // rather than here.
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.sendToTarget();
                    }
                }
            } else if (action.equals("ixvemex.Myapplication.GETLIST_SUCCESS")) {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.sendToTarget();
            }
        }

    }

}
