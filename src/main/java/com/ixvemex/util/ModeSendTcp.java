/*
 * Builds fixed-layout control frames for scenes, lamps and curtains and passes them to
 * MyApplication.sendSocket. Most methods first change the shared model held in MyApplication: the
 * scene list arrsi, or a LampItem whose list arrli is saved afterwards. Each method then assembles
 * a 14- or 16-byte array that starts with 0xAA 0x55. When isLong_range_control is set, that array
 * goes through getSendMSG_forserver, and the returned array is sent instead. Every send is
 * preceded by storing a handler constant in myapp.msg_case and followed by saving the changed list
 * through DataSPUtil. The class keeps no state of its own beyond these two references, so every
 * effect lands in the shared application object or in storage.
 */
package com.ixvemex.util;

import android.util.Log;

import com.ixvemex.MyApplication;
import com.ixvemex.model.LampItem;

/**
 * 组装并发送场景与设备控制指令
 */
public class ModeSendTcp {

    /**
     * Shared application object through which every method reads the model lists arrsi and arrli,
     * the flags isLong_range_control and isConnectTimeOut, the bytes tv1..tv5 and the send
     * routine. Changes made here are visible to any other code that holds the same object.
     */
    private MyApplication myapp;
    /**
     * Created once in the constructor from the same application object, then reused after every
     * send to write the changed scene or lamp list back to storage.
     */
    private DataSPUtil dsu;

    /**
     * The DataSPUtil is built from the same MyApplication that is kept in myapp, so saves and
     * sends work on one shared context.
     */
    public ModeSendTcp(MyApplication myapp) {
        this.myapp = myapp;
        dsu = new DataSPUtil(myapp);
    }

    //------------------------------------发送场景执行----------------------------------------
    public void sendtcpbysence(int position) {
        // Clears the open flag on every scene so that, after the next line, exactly one scene is
        // marked. position must be a valid index into arrsi. If it is not, the get on the next
        // line fails after all flags have already been cleared.
        for (int i = 0; i < this.myapp.arrsi.size(); i++) {
            this.myapp.arrsi.get(i).setIsopen(false);
        }
        this.myapp.arrsi.get(position).setIsopen(true);
        // Saves the scene list before the frame is built or sent. The stored selection therefore
        // changes even if the send that follows throws.
        dsu.setarrsifronsp(this.myapp.arrsi);

        // The cast keeps only the low 8 bits of the scene id. For example, sid 260 (0x104) is sent
        // as byte 4, and sid 255 becomes byte -1, which is still 0xFF on the wire.
        byte sceneid = (byte) this.myapp.arrsi.get(position).getSid();
        byte[] msg;
        // Both branches build the same 16 bytes. Indexes 0-1 hold 0xAA 0x55, and indexes 2-5 are
        // zero for scene execution. Index 6 holds 9, which matches the count of bytes after it:
        // 0xA5, tv1..tv5, 1, sceneid and 0. Each tv value is cast to byte, keeping its low 8 bits.
        if (!this.myapp.isLong_range_control) {
            msg = new byte[]{(byte) 0xAA, (byte) 0x55, 0, 0,
                    0, 0, 9, (byte) 0xA5,
                    (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                    (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                    (byte) this.myapp.tv5, 1, sceneid, 0};
        } else {
            // In remote mode, the array returned by getSendMSG_forserver is what reaches
            // sendSocket. The array literal built here is only its input.
            msg = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA,
                    (byte) 0x55, 0, 0, 0, 0, 9, (byte) 0xA5,
                    (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                    (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                    (byte) this.myapp.tv5, 1, sceneid, 0});
        }

        // msg_case is assigned after the model update and the save, but before sendSocket.
        // Anything that reads it during or after this send sees the scene-execute constant.
        this.myapp.msg_case = this.myapp.MSG_SCENE_EXCUTE_HANDLE;
        this.myapp.sendSocket(msg);
    }

    //------------------------------------发送场景编辑----------------------------------------
    public void sendtcpbylampforscene(LampItem mlamp, int sceneposition, int scenetype) {
        // Records that mlamp takes part in scene sceneposition, as off (scenetype 0), on (1) or
        // removed (2), and sends a matching frame whose last byte equals scenetype. Nothing here
        // waits for a reply: the LampItem is changed before the frame goes out.
        byte[] msg_open;
        byte type = 0;
        // msg_case and isConnectTimeOut are set before the switch. They change even when scenetype
        // is outside 0..2, in which case no case matches and nothing is sent or saved.
        this.myapp.msg_case = this.myapp.MSG_SCENE_EIDIT_HANDLE;
        this.myapp.isConnectTimeOut = true;
        // Index 4 of the frame becomes 1 for lamp types 6 and 7 and stays 0 for every other type.
        // Both branches assign the same value.
        if (mlamp.getType() == 6) {
            type = (byte) 1;
        } else if (mlamp.getType() == 7) {
            type = (byte) 1;
        }

        // No default branch: only scenetype 0, 1 and 2 produce a frame.
        switch (scenetype) {

            case 0:
                // The LampItem is updated before the frame is built. The save after the send
                // writes myapp.arrli, so this change reaches storage only if mlamp is an element
                // of that list.
                mlamp.setlampsenceoff(sceneposition);//设置场景关灯

                // Frame layout for scene editing: myaddress at index 2, the low byte of the lamp
                // id at 3, type at 4, 0 at 5, then 9 at 6 to match the nine bytes that follow.
                // Next come 0xA5 at 7, tv1..tv5 at 8-12, 0 at 13 (scene execution puts 1 there),
                // sceneposition at 14, and 0 at 15 for off. A lamp id of 300 is sent as 300 - 256
                // = 44.
                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            type, 0, 9, (byte) 0xA5,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 0, (byte) sceneposition, 0};
                } else {
                    // Same 16 bytes as the local branch. Only the array returned by
                    // getSendMSG_forserver is sent.
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            type, 0, 9, (byte) 0xA5,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 0, (byte) sceneposition, 0});
                }

                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            case 1:
                // Marks the lamp as on for this scene. The frame differs from the off case only in
                // its last byte, which is 1.
                mlamp.setlampsenceon(sceneposition);//设置场景开灯

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            type, 0, 9, (byte) 0xA5,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 0, (byte) sceneposition, 1};
                } else {
                    // Remote form of the on frame. It ends in 1, so the receiving side can tell on
                    // from off by index 15 alone.
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            type, 0, 9, (byte) 0xA5,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 0, (byte) sceneposition, 1});
                }

                // Same order as the off case: send, then save arrli.
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            case 2:
                // Removes the lamp from scene sceneposition in the model. The frame that follows
                // ends in 2.
                mlamp.setlampsenceremove(sceneposition);//删除场景

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            type, 0, 9, (byte) 0xA5,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 0, (byte) sceneposition, 2};
                } else {
                    // sceneposition is cast to byte, so positions above 255 keep only their low 8
                    // bits; for example, position 257 is sent as 1.
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA,
                            (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            type, 0, 9, (byte) 0xA5,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 0, (byte) sceneposition, 2});
                }

                // Send, then save, matching the other two scene-edit cases.
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
        }
    }

    //------------------------------判断类型发包---------------------------------
    public void sendtcpbylamptype(LampItem mlamp) {
        // Toggles a device according to its type. For most types, the byte at index 13 is computed
        // from the open flag before it is inverted: an open device sends 10 and becomes closed,
        // and a closed device sends 11 and becomes open. Types outside 0..14 match no case, so the
        // model, msg_case and the stored list stay unchanged and nothing is sent.
        byte[] msg_open;
        byte state;
        // Cases fall into four frame shapes. Types 0, 1, 2, 4, 9, 10, 13 and 14 use 0 at index 4
        // with 0xA4 at 7. Types 6 and 7 use 1 at index 4 with 0xAA. Types 11 and 12 use 0 at index
        // 4 with 0xAA. Types 3, 5 and 8 use a group form that always sends 12.
        switch (mlamp.getType()) {
            case 0:
                // The state is read before the flag is flipped on the next line. For example, an
                // open lamp gives state 10 and then isopen becomes false.
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                // Flipping after reading keeps 10 paired with closing and 11 with opening.
                // Swapping these two steps would reverse which byte each toggle sends.
                mlamp.setIsopen(!mlamp.isIsopen());

                // 14-byte frame: index 6 holds 7, which matches the count of bytes after it: 0xA4,
                // tv1..tv5 and state.
                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, 0, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                // Every case of this method stores MSG_DIVICE_HANDLE in msg_case just before
                // sending.
                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                // The list is saved after the send, so the flipped open flag is stored whether or
                // not any reply arrives.
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 1 follows exactly the same read, flip, build, send and save sequence as type 0.
            case 1:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Type 2 is also identical to type 0 in frame shape and state rule.
            case 2:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Group form: there is no state read, and index 13 is always 12. Index 3 is fixed at
            // 1, index 4 is 3, and index 5 carries the lamp id minus 240.
            case 3:
                // The model flag is still inverted, even though the frame carries the fixed value
                // 12 rather than a state derived from it.
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    // Example: a lamp id of 243 puts 3 at index 5. An id below 240, such as 239,
                    // gives -1, which is sent as 0xFF.
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, 1,
                            3, (byte) (mlamp.getId() - 240), 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 12};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, 1,
                            3, (byte) (mlamp.getId() - 240), 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 12});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);

                break;

            case 4:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Group form with 2 at index 4 and an offset of 250. For example, id 252 puts 2 at
            // index 5.
            case 5:
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, 1,
                            2, (byte) (mlamp.getId() - 250), 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 12};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, 0, 1,
                            2, (byte) (mlamp.getId() - 250), 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 12});
                }
                // As in every case, msg_case is set immediately before sendSocket.
                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Type 6 uses the toggle state rule, but its frame carries 1 at index 4 and 0xAA at
            // index 7 instead of 0xA4.
            case 6:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            1, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            1, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Type 7 builds the same frame shape as type 6, with 1 at index 4 and 0xAA at index 7.
            case 7:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            1, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, 0, (byte) mlamp.getId(),
                            1, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Group form with 4 at index 4 and an offset of 260. For example, id 265 puts 5 at
            // index 5, and index 13 is again fixed at 12.
            case 8:
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, 1,
                            4, (byte) (mlamp.getId() - 260), 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 12};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, 1,
                            4, (byte) (mlamp.getId() - 260), 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 12});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Type 9 uses the standard toggle rule with 0 at index 4 and 0xA4 at index 7.
            case 9:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, 0, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, 0, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);

                break;
            // Type 10 is identical to type 0: an open device sends 10 and becomes closed.
            case 10:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 11 keeps 0 at index 4 but uses 0xAA at index 7, unlike the 0xA4 of types 0-2.
            case 11:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 12 builds the same frame as type 11.
            case 12:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);

                break;
            // Type 13 follows the type 0 pattern, with 0xA4 at index 7.
            case 13:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 14 is the last handled type. Any larger value falls through the switch without
            // effect.
            case 14:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                // Last case of the toggle switch. After this break the method returns, having
                // changed the model, msg_case, the socket and storage only for types 0..14.
                break;
        }
    }

    //----------------------------设置灯开关----------------------------------
    public void sendtcpbylamponoroff(LampItem mlamp, boolean isopen) {
        // Sets a device to a requested on or off state for types 0, 1 and 2. Other types follow
        // their own rules below, several of which ignore the isopen argument.
        byte[] msg_open;
        byte state;
        // Set before the switch, so it stays MSG_ACTIVITY_DIVICE_HANDLE for types 0, 1, 2, 3, 5
        // and 8. Types 4 and 9-14 overwrite it with MSG_DIVICE_HANDLE just before their send.
        // Types 6 and 7, and any type outside 0..14, match no case, so only this assignment takes
        // effect.
        this.myapp.msg_case = this.myapp.MSG_ACTIVITY_DIVICE_HANDLE;
        switch (mlamp.getType()) {
            case 0:
                // The requested value decides both the frame and the model. isopen false gives
                // state 10 and marks the lamp closed, and true gives 11 and marks it open. This
                // matches the pairing of 10 with closing in sendtcpbylamptype.
                if (!isopen) {
                    state = 10;
                    mlamp.setIsopen(false);
                } else {
                    state = 11;
                    mlamp.setIsopen(true);
                }

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }
                // Send, then save arrli with the flag set on the lines above.
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            case 1:
                if (!isopen) {
                    state = 10;
                    mlamp.setIsopen(false);
                    // Log tags and messages only record which branch ran. They do not affect the
                    // frame.
                    Log.i("调光开关", "关");
                } else {
                    state = 11;
                    mlamp.setIsopen(true);
                    Log.i("调光开关", "开");
                }

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Type 2 uses the same explicit on/off rule as types 0 and 1.
            case 2:
                if (!isopen) {
                    state = 10;
                    mlamp.setIsopen(false);
                } else {
                    state = 11;
                    mlamp.setIsopen(true);
                }
                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            case 3:
                // Type 3 here inverts the flag and sends 12. The lamp's own id goes at index 3,
                // and indexes 4 and 5 are zero, rather than the group form used for type 3 in
                // sendtcpbylamptype.
                mlamp.setIsopen(!mlamp.isIsopen());
                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4, (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4, (byte) this.myapp.tv5,
                            12};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4, (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4, (byte) this.myapp.tv5,
                            12});
                }

                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            case 4:
                // Type 4 reads the open flag without changing it: open sends 11 and closed sends
                // 10. The isopen argument is not used here.
                if (mlamp.isIsopen()) {
                    state = 11;
                    Log.i("led开关", "开");
                } else {
                    state = 10;
                    Log.i("led开关", "关");
                }
                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                // Type 4 replaces the activity handler constant set at the start of the method.
                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            case 5:
                // Type 5 inverts the flag and sends the fixed value 12, using the same frame as
                // type 3 in this method.
                mlamp.setIsopen(!mlamp.isIsopen());
                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4, (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4, (byte) this.myapp.tv5,
                            12};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4, (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4, (byte) this.myapp.tv5,
                            12});
                }

                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            case 8:
                // Type 8 does the same as type 5: it inverts the flag and sends 12 with the lamp
                // id at index 3.
                mlamp.setIsopen(!mlamp.isIsopen());
                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 12};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, 12});
                }

                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;

            // Type 9 does not use the isopen argument. It derives the state from the current flag
            // and then inverts the flag.
            case 9:
                if (!mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }
                // Types 9 to 14 all switch msg_case to MSG_DIVICE_HANDLE before sending.
                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 10 follows the toggle rule of sendtcpbylamptype: an open lamp sends 10 and
            // becomes closed.
            case 10:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 11 uses 1 at index 4 and 0xAA at index 7, and toggles like type 10.
            case 11:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            1, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            1, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 12 builds the same frame as type 11.
            case 12:
                if (mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            1, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            1, 0, 7, (byte) 0xAA,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 13 toggles the flag without using the isopen argument. Its frame uses 0 at
            // index 4 and 0xA4.
            case 13:
                if (!mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {
                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }
                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
            // Type 14 matches type 13 in frame shape and flag handling.
            case 14:
                if (!mlamp.isIsopen()) {
                    state = 10;
                } else {
                    state = 11;
                }
                mlamp.setIsopen(!mlamp.isIsopen());

                if (!this.myapp.isLong_range_control) {
                    msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state};
                } else {

                    msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                            0, 0, 7, (byte) 0xA4,
                            (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                            (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                            (byte) this.myapp.tv5, state});
                }

                this.myapp.msg_case = this.myapp.MSG_DIVICE_HANDLE;
                this.myapp.sendSocket(msg_open);
                dsu.setarrlifronsp(this.myapp.arrli);
                break;
        }
    }

    /**
     * Drives a device from a three-way command. type 0 sends 10 and marks it closed, type 1 sends
     * 11 and marks it open, and any other value sends 12 and leaves the flag as it was. The frame
     * carries 1 at index 4 and 0xAA at index 7.
     */
    public void sendtcpbywinonoroff(LampItem mlamp, int type) {
        byte[] msg_open;
        byte state;
        // Logs the static address byte that will go at index 2 of the frame.
        Log.i("adress", String.valueOf(MyApplication.myaddress));
        if (type == 0) {
            state = 10;
            mlamp.setIsopen(false);
            Log.i("窗帘", "关");
        } else {
            if (type == 1) {
                state = 11;
                mlamp.setIsopen(true);
                Log.i("窗帘", "开");
            } else {
                // Reached for any type other than 0 or 1, for example 2 or -1. Only here does the
                // model stay untouched while a frame is still sent.
                state = 12;
            }
        }
        // 14-byte frame with 7 at index 6, matching the seven bytes that follow: 0xAA, tv1..tv5
        // and state.
        if (!this.myapp.isLong_range_control) {
            msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                    1, 0, 7, (byte) 0xAA,
                    (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                    (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                    (byte) this.myapp.tv5, state};
        } else {
            // In remote mode, the array returned by getSendMSG_forserver is sent, not the literal
            // built here.
            msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                    1, 0, 7, (byte) 0xAA,
                    (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                    (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                    (byte) this.myapp.tv5, state});
        }

        // Uses the activity handler constant, the same one the explicit on/off path uses for most
        // types.
        this.myapp.msg_case = this.myapp.MSG_ACTIVITY_DIVICE_HANDLE;
        this.myapp.sendSocket(msg_open);
        // arrli is saved even for state 12, when no flag changed, so the stored list is rewritten
        // unchanged.
        dsu.setarrlifronsp(this.myapp.arrli);
    }

    /**
     * Same three-way mapping as sendtcpbywinonoroff: 0 gives 10 and closed, 1 gives 11 and open,
     * and anything else gives 12 with the flag kept. The frame differs only by having 0 at index
     * 4.
     */
    public void sendtcpbyRomaonoroff(LampItem mlamp, int type) {
        byte[] msg_open;
        byte state;
        // Logs the device type. The type is not used to choose the frame.
        Log.i("推窗器", String.valueOf(mlamp.getType()));
        if (type == 0) {
            state = 10;
            mlamp.setIsopen(false);
            Log.i("窗帘", "关");
        } else {
            if (type == 1) {
                state = 11;
                mlamp.setIsopen(true);
                Log.i("窗帘", "开");
            } else {
                // Any other type value sends 12 without touching the open flag.
                state = 12;
            }
        }
        // Index 4 is 0 here, while sendtcpbywinonoroff puts 1 there. Indexes 7 and 13 follow the
        // same rules in both methods.
        if (!this.myapp.isLong_range_control) {
            msg_open = new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                    0, 0, 7, (byte) 0xAA,
                    (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                    (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                    (byte) this.myapp.tv5, state};
        } else {
            msg_open = this.myapp.getSendMSG_forserver(new byte[]{(byte) 0xAA, (byte) 0x55, MyApplication.myaddress, (byte) mlamp.getId(),
                    0, 0, 7, (byte) 0xAA,
                    (byte) this.myapp.tv1, (byte) this.myapp.tv2,
                    (byte) this.myapp.tv3, (byte) this.myapp.tv4,
                    (byte) this.myapp.tv5, state});
        }
        // msg_case is set just before the send, as in every other method of the class.
        this.myapp.msg_case = this.myapp.MSG_ACTIVITY_DIVICE_HANDLE;
        this.myapp.sendSocket(msg_open);
        // The lamp list is saved last, after the frame has been passed to sendSocket.
        dsu.setarrlifronsp(this.myapp.arrli);
    }
}
