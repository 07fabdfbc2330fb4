/*
 * Loads a message's URL or cached file into one of two content views and closes or reports as the
 * message requires. onCreate and onNewIntent both read the message object from the intent extra
 * keyed by z[2]. On API 11 and later onCreate also sets up an action-bar title and button, then
 * passes the intent to a(Intent), which either posts a delayed message to handler g according to
 * the message's o value or finishes. access$1900 builds either an a view or a g view, loads
 * content into it and reports code 1000 through ServiceInterface. Pause, resume, destroy and
 * back-key events are forwarded to whichever view exists, and back presses report a code and close
 * the screen or return to the app's launch activity.
 */
package cn.jpush.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.m;
import cn.jpush.android.data.p;
import cn.jpush.android.data.s;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.x;

import java.io.File;

public class PushActivity extends Activity {
    /**
     * Message object read from the intent extra z[2]; the class casts it to s when it needs the
     * title, URL or cache fields, and a null value makes the screen finish.
     */
    cn.jpush.android.data.d a;
    /**
     * Content view created by access$1900 when the message's q flag is false; onDestroy calls a()
     * on it if it was set.
     */
    cn.jpush.android.data.g c;
    /**
     * Copied from a.c each time an intent is handled and passed as the first argument of every
     * ServiceInterface.a report in this class.
     */
    String b;
    /**
     * Content view created when q is true; it receives pause, resume, back-key and destroy calls,
     * and each of those uses checks it for null first.
     */
    a d = null;
    /**
     * Dismissed in onDestroy when it has been set.
     */
    ProgressDialog f;
    static final String[] z;
    /**
     * Chooses between report codes 1008 and 1006 in onBackPressed.
     */
    private boolean e = false;
    /**
     * Handler built around this activity; a(Intent) posts delayed empty messages 2 or 4 to it.
     */
    Handler g = new h(PushActivity.this);

    /**
     * Brings the app's own launch activity to the front and closes this screen; if the package has
     * no launch intent, nothing happens and the screen stays open.
     */
    final void a() {
        PackageManager pm = getPackageManager();
        String strPkgName = getApplicationContext().getPackageName();
        if (!strPkgName.isEmpty()) {
            Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
            if (intent != null) {
                // 335544320 is FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_CLEAR_TOP, so the launch
                // activity starts in a task and any activities above an existing instance of it
                // are cleared.
                intent.addFlags(335544320);
                startActivity(intent);
                finish();
            }
        } else {
            x.d(z[8], z[10]);
        }
    }

    /**
     * Re-reads the message from the intent and, unless the boolean extra z[11] is true, chooses
     * the next step from a.o: 0 and 1 schedule handler messages, 2 does nothing, and any other
     * value logs, calls m.a with 0 and finishes.
     */
    private void a(Intent intent) {
        boolean canClick = intent.getBooleanExtra(z[11], false);
        this.a = ((cn.jpush.android.data.d) intent.getSerializableExtra(z[2]));
        this.b = this.a != null ? this.a.c : null;
        if (canClick) {
            if (this.a != null) {

            }
        } else {
            if (this.a != null) {
                switch (this.a.o) {
                    case 0:
                        // Removing pending 4 and 5 before posting means repeated intents leave at
                        // most one delayed 4 in the queue; for example, two intents 100 ms apart
                        // give a single message 500 ms after the second one.
                        g.removeMessages(4);
                        g.removeMessages(5);
                        g.sendEmptyMessageDelayed(4, 500L);
                        break;
                    case 1:
                        // Same pattern for type 1, with messages 2 and 3.
                        g.removeMessages(2);
                        g.removeMessages(3);
                        g.sendEmptyMessageDelayed(2, 500L);
                        break;
                    case 2:
                        break;
                    default:
                        new StringBuilder(z[12]).append(this.a.o).toString();
                        x.e();
                        m.a(this, this.a, 0);
                        finish();
                }
            } else {
                // With no message there is nothing to show, so the screen closes.
                finish();
            }
        }
    }

    /**
     * Builds and loads the content view for the current message, and only acts when the message's
     * X field is 0. When p.a accepts the URL the content is loaded; otherwise m.a is called with 0
     * and the screen finishes. a must hold an s, because it is cast without a check.
     */
    static void access$1900(PushActivity activity) {
        x.d();
        s message = (s) activity.a;
        String url = message.a;
        if (message.X == 0) {
            if (p.a(url)) {
                String cachedPath = message.ac;
                // q selects the view type: true gives an a view that fills the window, and false
                // gives a g view with listener g attached.
                if (message.q) {
                    activity.d = new a(activity, message);
                    activity.setContentView(activity.d, new ViewGroup.LayoutParams(-1, -1));
                    // The cached path is used only when it is non-empty and names an existing file
                    // once z[9] is stripped from it; the string passed on is the unstripped one.
                    if (!TextUtils.isEmpty(cachedPath) && new File(cachedPath.replace(z[9], "")).exists()) {
                        activity.d.a(cachedPath);
                    } else {
                        activity.d.a(url);
                    }
                } else {
                    activity.c = new cn.jpush.android.data.g(activity, activity.a);
                    if (!TextUtils.isEmpty(cachedPath) && new File(cachedPath.replace(z[9], "")).exists()) {
                        activity.c.a(cachedPath, false, true);
                    } else {
                        activity.c.a(url, false, true);
                    }
                    activity.setContentView(activity.c);
                    activity.c.a(new g(activity));
                }
                // Code 1000 is reported after loading starts, for both view types.
                ServiceInterface.a(activity.b, 1000, activity);
            } else {
                m.a(activity, activity.a, 0);
                activity.finish();
            }
        }
    }

    /**
     * super.onBackPressed ends the activity; the report code then depends on e: 1008 when it is
     * set and 1006 otherwise.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (e) {
            ServiceInterface.a(this.b, 1008, this);
        } else {
            ServiceInterface.a(this.b, 1006, this);
        }
        finish();
    }

    /**
     * Finishes at once when the intent carries no message. A message whose z is 2 is changed to z
     * 1 and p_2 3 and passed to m.a. On API 11 and later the action bar shows a custom layout
     * found by resource name, with the title taken from W and click listener h on its button, and
     * a missing layout resource finishes the screen. Older versions hide the title bar and also go
     * fullscreen when q is set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        x.c();
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            this.a = ((cn.jpush.android.data.d) getIntent().getSerializableExtra(z[2]));
            if (this.a == null) {
                x.d(z[8], z[0]);
                finish();
                return;
            }
            if ((this.a != null) && (this.a.z == 2)) {
                this.a.z = 1;
                this.a.p_2 = 3;
                m.a(this, this.a);
            }
            if (Build.VERSION.SDK_INT >= 11) {
                String title = ((s) this.a).W;
                int id = getResources().getIdentifier(z[7], z[1], getPackageName());
                if (id == 0) {
                    x.e(z[8], z[5]);
                    finish();
                    return;
                }
                ActionBar actionBar = getActionBar();
                actionBar.setCustomView(id);
                // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which makes the custom view visible.
                actionBar.setDisplayOptions(16);
                TextView titleTv = (TextView) findViewById(getResources().getIdentifier(z[6], z[3], getPackageName()));
                ImageButton leftBtn = (ImageButton) findViewById(getResources().getIdentifier(z[4], z[3], getPackageName()));
                if (!title.isEmpty()) {
                    titleTv.setText(title);
                } else {
                    titleTv.setText("");
                }
                leftBtn.setOnClickListener(this.h);
            } else {
                // 1 is FEATURE_NO_TITLE; window features must be requested before content is set,
                // which holds here because this method sets no content view first.
                requestWindowFeature(1);
                if (this.a.q) {
                    // 1024 is FLAG_FULLSCREEN, applied only to messages whose q is true.
                    getWindow().setFlags(1024, 1024);
                }
            }
            // Uses the same scheduling path as onNewIntent.
            a(getIntent());
        } else {
            x.e();
        }
    }

    /**
     * Releases whichever content views and dialog exist before the superclass teardown.
     */
    protected void onDestroy() {
        if (this.c != null) {
            this.c.a();
        }
        if (this.d != null) {
            this.d.e();
        }
        if (this.f != null) {
            this.f.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Takes over the back key (code 4): when d exists and its a() returns true, b() is called on
     * it; otherwise a() switches to the launch activity. Returning true keeps the key from
     * reaching the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if ((this.d != null) && (this.d.a())) {
                this.d.b();
            } else {
                a();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Field initializers run during construction, so h is set before onCreate attaches it to the
     * title-bar button.
     */
    private View.OnClickListener h = new i(this);

    /**
     * A new intent sent to the running instance goes straight to a(Intent) and skips the onCreate
     * setup; it is not stored with setIntent.
     */
    protected void onNewIntent(Intent intent) {
        a(intent);
    }

    /**
     * Pause and resume are forwarded only to the a view; the g view receives no lifecycle call
     * except the one in onDestroy.
     */
    protected void onPause() {
        super.onPause();
        if (this.d != null) {
            this.d.d();
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.d != null) {
            this.d.c();
        }
    }

    // Fills z by XOR-decoding each entry with a five-value key.
    static {
        // 13 slots: the default branch (step -1) fills index 0, steps 0 to 11 then fill indexes 1
        // to 12, and step 11 publishes the table as z.
        String[] table = new String[13];
        int index = 0;
        String encoded = "";
        int step = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 78;
                                break;
                            case 1:
                                key = 123;
                                break;
                            case 2:
                                key = 63;
                                break;
                            case 3:
                                key = 9;
                                break;
                            default:
                                key = 52;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    state = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            table[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            table[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            table[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            table[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            table[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            table[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            table[index] = value;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            table[index] = value;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            table[index] = value;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            table[index] = value;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            table[index] = value;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
                            table[index] = value;
                            z = table;
                            break outer;
                        default:
                            table[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
}
