package org.zenvenix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The key groups that a tap on "hid" or "dpa" hides in turn: character keys, control keys, and
 * mouse and direction keys. The show stage runs 0, 1, 2, 3, 0, ...
 */
public class MouseKeyboard {
    public List<String> mKeyList0 = new ArrayList<>();
    public List<String> mKeyList1 = Arrays.asList("esc", "tab", "ctr", "alt", "shl", "shr", "ent", "bak", "com", "Fn ");
    public List<String> mKeyList2 = Arrays.asList("ml", "mr", "mm", "ang", "dir", "v", "<", ">", "^");
    private int mShow = 0;

    public MouseKeyboard() {
        String keys = "abcdefghijklmnopqrstuvwxyz" + new CallFragment().specialKeys0;
        for (int i = 0; i < keys.length(); i++) mKeyList0.add(keys.substring(i, i + 1));
    }

    /** A negative stage moves to the next one; any other sets it. Returns the stage. */
    public int renewShow(int stage) {
        mShow = stage < 0 ? (mShow + 1) % 4 : stage;
        return mShow;
    }
}
