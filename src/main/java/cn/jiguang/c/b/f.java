/*
 * Dispatches messages posted to a Handler on a given Looper, calling into the e instance it was
 * built with and into other cn.jiguang classes according to msg.what. handleMessage first reads an
 * app key from the message's data. Only when that key passes cn.jiguang.f.h.a or equals a_2.a_4 is
 * the switch used; otherwise the key and data go to cn.jiguang.c.d.a. Bundle keys and text
 * arguments come from the z table, which the static initializer fills once at class load, before
 * any message can be handled. Codes 1006 and 1007 loop back through this same handler as delayed
 * 1010 and 1011 messages.
 */
package cn.jiguang.c.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.c.a_2;

final class f extends Handler {
    /**
     * Fifteen strings filled by the static block and indexed by handleMessage for bundle keys and
     * text arguments; class initialization guarantees they are set before the first message
     * arrives.
     */
    private static final String[] z;
    /**
     * The e passed to the constructor; every branch that acts on its state goes through this
     * field, and its i field supplies the Context used by several branches.
     */
    final e a_4;

    public f(e service, Looper looper) {
        // Binding to the given looper means every message is handled serially on that looper's
        // thread, so no two branches touching a_4 run at the same time.
        super(looper);
        this.a_4 = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs before the app-key check, so every incoming message reaches this call, including
        // ones that are later routed away or fail.
        cn.jiguang.d.d.a(z[0], new StringBuilder(z[6]).append(msg.toString()).toString());
        // Any exception thrown by a branch is caught below and dropped, so it never propagates out
        // of handleMessage into the looper.
        try {
            Bundle extras = msg.getData();
            String appKey = "";
            if (extras != null) {
                // Bundle.getString gives null when the key under z[14] is absent, and that null is
                // what the check below receives.
                appKey = extras.getString(z[14]);
            }
            // Every case in the switch ends in return, so the two calls after the switch run only
            // when this check fails.
            if (cn.jiguang.f.h.a(appKey) || appKey.equals(a_2.a_4)) {
                int type;
                byte[] buffer;
                String extra;
                switch (msg.what) {
                    case 1001:
                        cn.jiguang.d.d.c(z[0], z[10]);
                        cn.jiguang.f.a.h(this.a_4.i.getApplicationContext());
                        cn.jiguang.c.d.b.a(this.a_4.i, a.b);
                        return;
                    case 1002:
                        cn.jiguang.a.c.c.a(this.a_4.i, true);
                        return;
                    case 1003:
                        this.a_4.g();
                        return;
                    case 1004:
                        // Codes 1004 and 1005 share e.access$6000 and differ only in the boolean
                        // they pass.
                        e.access$6000(this.a_4, true);
                        return;
                    case 1005:
                        e.access$6000(this.a_4, false);
                        return;
                    case 1006:
                        // Cancelling pending 1011 and 1010 before rescheduling restarts the timer:
                        // 1006 at 0 ms and again at 1000 ms gives one 1011 at 4000 ms, and any
                        // 1010 queued by 1007 is dropped.
                        removeMessages(1011);
                        removeMessages(1010);
                        sendEmptyMessageDelayed(1011, 3000);
                        return;
                    case 1007:
                        // Nothing is removed first, so two 1007 messages in a row queue two
                        // separate 1010 messages 200 ms later.
                        sendEmptyMessageDelayed(1010, 200);
                        return;
                    case 1010:
                        // Passes a_4's own a_4 field back into e.access$5900 along with a_4
                        // itself.
                        e.access$5900(this.a_4, this.a_4.a_4);
                        return;
                    case 1011:
                        this.a_4.e();
                        return;
                    case 1022:
                        e.access$6300(this.a_4);
                        return;
                    case 1031:
                        // Code 1031 repeats only the first call that 1001 makes, without the extra
                        // logging or the cn.jiguang.c.d.b call.
                        cn.jiguang.f.a.h(this.a_4.i.getApplicationContext());
                        return;
                    case 1032:
                        cn.jiguang.c.d.d.a().a(this.a_4.i);
                        return;
                    case 7301:
                        // Codes 7301 to 7306 each read a long under the z[4] key; a missing key
                        // yields 0 from Bundle.getLong.
                        e.access$6200(this.a_4, msg.getData().getLong(z[4]));
                        return;
                    case 7303:
                        e.access$6400(this.a_4, msg.getData().getLong(z[4]));
                        return;
                    case 7304:
                        e.access$5300(this.a_4, msg.getData().getLong(z[4]));
                        return;
                    case 7306:
                        // Code 7306 is the only one that also forwards msg.arg2.
                        e.access$5800(this.a_4, msg.getData().getLong(z[4]), msg.arg2);
                        return;
                    case 7307:
                        g.b_3.set(false);
                        return;
                    case 7401:
                        Bundle dataBundle = msg.getData();
                        if (dataBundle == null) {
                            cn.jiguang.d.d.h(z[0], z[2]);
                            return;
                        }
                        // Reads type, buffer and extra in that order but passes them to h.a().b as
                        // buffer, extra, type.
                        type = dataBundle.getInt(z[1]);
                        buffer = dataBundle.getByteArray(z[8]);
                        extra = dataBundle.getString(z[9]);
                        h.a().b(buffer, extra, type);
                        return;
                    case 7402:
                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            cn.jiguang.d.d.h(z[0], z[7]);
                            return;
                        }
                        extra = bundle.getString(z[9]);
                        // Message.getData returns the bundle already held in bundle, so the long
                        // comes from that same bundle, and msg.obj is passed through unchecked.
                        h.a().a(msg.getData().getLong(z[4]), extra, msg.obj);
                        return;
                    case 7403:
                        // Codes 7403 and 7404 accept msg.obj only as an instance of i; null and
                        // wrong-type objects reach separate calls with different z entries.
                        if (msg.obj != null) {
                            if (msg.obj instanceof i) {
                                h.a().b((i) msg.obj);
                                return;
                            }
                            cn.jiguang.d.d.g(z[0], z[11]);
                            return;
                        }
                        cn.jiguang.d.d.g(z[0], z[12]);
                        return;
                    case 7404:
                        if (msg.obj != null) {
                            if (msg.obj instanceof i) {
                                h.a().a((i) msg.obj);
                                return;
                            }
                            cn.jiguang.d.d.g(z[0], z[13]);
                            return;
                        }
                        cn.jiguang.d.d.g(z[0], z[5]);
                        return;
                    default:
                        // Unrecognised codes pass z[3] followed by the numeric msg.what.
                        cn.jiguang.d.d.g(z[0], new StringBuilder(z[3]).append(msg.what).toString());
                        return;
                }
            }
            // The no-argument a() is called before the three-argument a, which receives the key
            // that failed the check and the original extras.
            cn.jiguang.c.d.a.a();
            cn.jiguang.c.d.a.a(this.a_4.i, appKey, extras);
        } catch (Exception e) {
        }
    }

    static {
        // One slot per state of the loop below; the states fill indexes 0 through 14 in order.
        String[] table = new String[15];
        int index = 0;
        String encoded = "";
        // Starting at -1 selects the default branch first, so index 0 is filled before step 0
        // fills index 1.
        int step = -1;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int ready;
            // Strings of one character or less enter the XOR pass at once; longer strings first go
            // through the length check, which sets ready to 0 and then enters the same pass.
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    int keyIndex = pos;
                    char[] target = chars;
                    while (true) {
                        char ch = target[pos];
                        int key;
                        // The key repeats every five characters by position, so position 7 gives 7
                        // % 5 = 2 and uses key 54.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 78;
                                break;
                            case 1:
                                key = 72;
                                break;
                            case 2:
                                key = 54;
                                break;
                            case 3:
                                key = 72;
                                break;
                            default:
                                key = 47;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        // Advances to the next character; when length is non-zero the loop exits
                        // so the outer loop can re-check whether every character is done.
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    ready = 1;
                    continue;
                }
                // Once pos reaches length, every character has been XORed with its position's key.
                if (length <= pos) {
                    // Interning lets equal decoded strings share a single instance in the string
                    // pool.
                    String decoded = new String(chars).intern();
                    // Each state stores the result at the current index, sets the next index and
                    // step, resets encoded and restarts the outer loop.
                    switch (step) {
                        case 0:
                            table[index] = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            table[index] = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            table[index] = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            table[index] = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            table[index] = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            table[index] = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            table[index] = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
                            table[index] = decoded;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decode;
                        case 8:
                            table[index] = decoded;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decode;
                        case 9:
                            table[index] = decoded;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decode;
                        case 10:
                            table[index] = decoded;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue decode;
                        case 11:
                            table[index] = decoded;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue decode;
                        case 12:
                            table[index] = decoded;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue decode;
                        case 13:
                            table[index] = decoded;
                            // z is assigned only after slot 14 is stored, so the table is complete
                            // before it becomes visible.
                            z = table;
                            break decode;
                        default:
                            table[index] = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                // Sends the next pass into the XOR step for the character at pos.
                ready = 0;
            }
        }
    }
}
