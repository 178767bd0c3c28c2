// Stand-in for JIntellitype (com.melloware:jintellitype, global hotkeys on Windows only): a
// registered combination pressed in this application fires onHotKey off the UI thread. Key codes
// and modifiers are Windows ones: 'A'..'Z', '0'..'9', F1..F12 = 112..123; ALT 1, CONTROL 2, SHIFT 4.
package com.melloware.jintellitype;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public final class JIntellitype {
    public static final int MOD_ALT = 1;
    public static final int MOD_CONTROL = 2;
    public static final int MOD_SHIFT = 4;

    private static final JIntellitype instance = new JIntellitype();
    private final Map<Integer, Integer> hotkeys = new ConcurrentHashMap<>(); // id -> modifier << 16 | key
    private final List<HotkeyListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "JIntellitype");
        t.setDaemon(true);
        return t;
    });
    private Display filtered;

    public static JIntellitype getInstance() {
        return instance;
    }

    public void registerHotKey(int identifier, int modifier, int keycode) {
        hotkeys.put(identifier, modifier << 16 | keycode);
        Display display = Display.getCurrent();
        // When the calling thread has no Display, the hotkey is only stored and no key filter is
        // added, so it cannot fire through this call. The real library registers with Windows from
        // any thread.
        if (display != null && display != filtered) {
            filtered = display;
            display.addFilter(SWT.KeyDown, this::keyDown);
        }
    }

    public void unregisterHotKey(int identifier) {
        hotkeys.remove(identifier);
    }

    public void addHotKeyListener(HotkeyListener listener) {
        listeners.add(listener);
    }

    public void removeHotKeyListener(HotkeyListener listener) {
        listeners.remove(listener);
    }

    private void keyDown(Event e) {
        int key = e.keyCode;
        if (key >= 'a' && key <= 'z') {
            key -= 'a' - 'A';
        } else if (key >= SWT.F1 && key <= SWT.F12) {
            key = 112 + key - SWT.F1;
        } else if (key < '0' || key > '9') {
            return;
        }
        int modifier = ((e.stateMask & SWT.ALT) != 0 ? MOD_ALT : 0) | ((e.stateMask & SWT.CTRL) != 0 ? MOD_CONTROL : 0)
                | ((e.stateMask & SWT.SHIFT) != 0 ? MOD_SHIFT : 0);
        int combination = modifier << 16 | key;
        for (Map.Entry<Integer, Integer> hotkey : hotkeys.entrySet()) {
            if (hotkey.getValue() == combination) {
                // Like a Windows hotkey, the key stroke goes to the listeners, not to the focused widget.
                e.type = SWT.None;
                e.doit = false;
                int id = hotkey.getKey();
                events.execute(() -> listeners.forEach(l -> {
                    try {
                        l.onHotKey(id);
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }));
            }
        }
    }
}
