// Stand-in for JIntellitype's HotkeyListener (the real library works on Windows only).
package com.melloware.jintellitype;

public interface HotkeyListener {
    void onHotKey(int identifier);
}
