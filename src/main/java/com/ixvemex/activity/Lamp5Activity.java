/*
 * Screen for one device, the application's controllamp. Each button press sends a command over the
 * application's socket, and broadcasts drive a refresh cycle through a Handler. The receiver turns
 * an Activity_Handle_Broadcast extra of "成功" into an increment of tv5, which setTableVersion then
 * saves. An extra of "刷表" becomes message 2, which requests the list and shows a progress dialog
 * with a 5-second check. GETLIST_SUCCESS becomes message 3, which dismisses the dialog, clears
 * isConnectTimeOut, shows a toast and closes the screen.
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
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixvemex.MyApplication;
import com.ixvemex.R;
import com.ixvemex.model.LampItem;
import com.ixvemex.util.DataSPUtil;
import com.ixvemex.util.ModeSendTcp;

import java.util.ArrayList;

public class Lamp5Activity extends BaseActivity {
    int[] ids;
    ArrayList<Integer> idlist;
    MyApplication myapp;
    /**
     * The device being controlled, taken from myapp.controllamp in onCreate; every packet built
     * here uses its id.
     */
    LampItem li;
    private ModeSendTcp mst;
    DataSPUtil ds;
    myReciever myreciever;
    ProgressDialog dialog;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp5);
        myreciever = new myReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ixvemex.activity.Activity_Handle_Broadcast");
        filter.addAction("ixvemex.Myapplication.GETLIST_SUCCESS");
        registerLocalReceiver(myreciever, filter);
        // Message codes: 2 starts the refresh, 3 means the list arrived, and 4 is the timeout
        // check posted by showdialog. myapp is read here although it is assigned below. That works
        // because messages only come from the receiver, which gets no broadcast before onCreate has
        // finished.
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
                    Toast.makeText(Lamp5Activity.this, "数据更新完毕", Toast.LENGTH_LONG)
                            .show();
                    finish();
                } else if (msg.what == 4) {
                    if (myapp.isConnectTimeOut)
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                Toast.makeText(Lamp5Activity.this, "获取数据超时请重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                }
            }

        };
        // Every field assigned after this line is derived from the application object, so it has
        // to be set first.
        myapp = (MyApplication) this.getApplication();
        ds = new DataSPUtil(myapp);
        li = myapp.controllamp;
        mst = new ModeSendTcp(myapp);

    }

    /**
     * Click handler for btn_1 to btn_22. btn_1 hands the whole lamp to
     * ModeSendTcp.sendtcpbylamptype and skips the rest. Any other view builds a 14-byte packet
     * here, with its button number in the fourth byte.
     */
    public void sendMessage(View v) {
        // Stays -100 for any view other than btn_2 to btn_22, and is then sent as the byte -100.
        int id = -100;
        if (v.getId() == R.id.btn_1) {
            mst.sendtcpbylamptype(li);
        } else {
            if (v.getId() == R.id.btn_2) {

                id = 2;
            } else if (v.getId() == R.id.btn_3) {

                id = 3;
            } else if (v.getId() == R.id.btn_4) {
                id = 4;
            } else if (v.getId() == R.id.btn_5) {

                id = 5;
            } else if (v.getId() == R.id.btn_6) {

                id = 6;
            } else if (v.getId() == R.id.btn_7) {

                id = 7;
            } else if (v.getId() == R.id.btn_8) {

                id = 8;
            } else if (v.getId() == R.id.btn_9) {

                id = 9;
            } else if (v.getId() == R.id.btn_10) {

                id = 10;
            } else if (v.getId() == R.id.btn_11) {

                id = 11;
            } else if (v.getId() == R.id.btn_12) {

                id = 12;
            } else if (v.getId() == R.id.btn_13) {

                id = 13;
            } else if (v.getId() == R.id.btn_14) {

                id = 14;
            } else if (v.getId() == R.id.btn_15) {

                id = 15;
            } else if (v.getId() == R.id.btn_16) {

                id = 16;
            } else if (v.getId() == R.id.btn_17) {

                id = 17;
            } else if (v.getId() == R.id.btn_18) {

                id = 18;
            } else if (v.getId() == R.id.btn_19) {

                id = 19;
            } else if (v.getId() == R.id.btn_20) {

                id = 20;
            } else if (v.getId() == R.id.btn_21) {

                id = 21;
            } else if (v.getId() == R.id.btn_22) {

                id = 22;
            }
            Log.i("电视", "按钮ID= " + id);
            byte[] msg;
            // The device id is offset by 250 before the byte cast, so getId() 253 gives 3. Ids
            // above 377 give a difference above 127, which becomes a negative byte after the cast.
            int lampid = li.getId() - 250;

            // Local control sends the packet as built. Remote control passes the same 14 bytes
            // through getSendMSG_forserver and sends whatever that returns.
            if (!myapp.isLong_range_control) {

                // myapp.tv1 to tv5 are each cut to one byte, so the packet carries the table
                // version as it stands at the moment of sending.
                msg = new byte[]{(byte) -86,
                        (byte) 85,
                        MyApplication.myaddress, (byte) id,
                        (byte) 2, (byte) lampid,
                        (byte) 7, (byte) 164, (byte) myapp.tv1,
                        (byte) myapp.tv2, (byte) myapp.tv3, (byte) myapp.tv4,
                        (byte) myapp.tv5, (byte) 12};

            } else {
                msg = myapp.getSendMSG_forserver(new byte[]{
                        (byte) -86,
                        (byte) 85,
                        MyApplication.myaddress, (byte) id,
                        (byte) 2, (byte) lampid,
                        (byte) 7, (byte) 164, (byte) myapp.tv1,
                        (byte) myapp.tv2, (byte) myapp.tv3, (byte) myapp.tv4,
                        (byte) myapp.tv5, (byte) 12});
            }

            // Set on shared application state before the send, so code that reads msg_case after
            // the send finds the device-handle case.
            myapp.msg_case = myapp.MSG_ACTIVITY_DIVICE_HANDLE;
            Log.i("电视", "按钮id=" + id + ",设备id=" + lampid);
            myapp.sendSocket(msg);
        }

    }

    public void closeme(View v) {
        finish();
    }

    private void getList() {

        // Passes true to the application's list request. The result comes back later as the
        // GETLIST_SUCCESS broadcast, which is handled as message 3.
        myapp.getList(true);
    }

    /**
     * Each call dismisses a dialog still showing, replaces the dialog field and posts its own
     * code-4 check timeout ms later. The back key can cancel the dialog, but a touch outside cannot.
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
        // The check is posted through the parameter but sent to the handler field. Both are the
        // same Handler when the call comes from message 2.
        handler.postDelayed(new Runnable() {
            public void run() {
                Message msg = Lamp5Activity.this.handler.obtainMessage();
                msg.what = 4;
                Lamp5Activity.this.handler.sendMessage(msg);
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
        // Dismissing here means a code-4 check still queued after finish finds no dialog showing
        // and shows no toast.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Turns broadcasts into Handler messages or counter updates. An Activity_Handle_Broadcast with
     * no "详细操作" extra, or with any other value, is ignored.
     */
    class myReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ixvemex.activity.Activity_Handle_Broadcast")) {

                String str = intent.getStringExtra("详细操作");
                if (str != null) {
                    if (str.equals("成功")) {
                        // tv5 goes up by one and all five parts are saved, so the next packet from
                        // sendMessage carries the new value.
                        myapp.tv5++;
                        myapp.setTableVersion(myapp.tv1, myapp.tv2, myapp.tv3,
                                myapp.tv4, myapp.tv5);
                    } else if (str.equals("刷表")) {

                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        // The refresh is not done here; it is queued as message 2, so getList and
                        // the dialog run from handleMessage.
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
