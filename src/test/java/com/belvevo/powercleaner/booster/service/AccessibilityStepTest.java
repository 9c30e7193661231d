/*
 * Drives MyAccessibilityService through settings screens built as fake node trees. A broadcast
 * first tells the service which job to run, then a window-state event from the settings package
 * carries the root node; the service finds nodes through the shadow below and clicks them, and
 * node listeners record the clicks by name in order. With FORCE_STOP one button is pressed; with
 * CLEAN_CACHE the storage row is opened, clear cache pressed and a BROADCAST_ACCESSIBILITY report
 * sent.
 */
package com.belvevo.powercleaner.booster.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Config line puts ShadowWindowNode behind every AccessibilityNodeInfo in this class, so the
 * service's searches run over the trees built by node().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccessibilityStepTest.ShadowWindowNode.class)
public class AccessibilityStepTest {

    /** Finds nodes of a window as the platform does: text contained (any case), or the exact view id. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowWindowNode extends ShadowAccessibilityNodeInfo {
        /**
         * The real node this shadow belongs to; each search starts from it, so a search on the
         * root covers the whole window.
         */
        @RealObject
        private AccessibilityNodeInfo self;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(self, text, null, found);
            return found;
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(self, null, viewId, found);
            return found;
        }

        /**
         * Depth-first with a node before its children, so matches come back in tree order and a
         * matching parent does not stop its children being searched; && binds before ||, so a call
         * matches by whichever of text or view id is not null, and a node without text never
         * matches by text.
         */
        private static void collect(AccessibilityNodeInfo node, String text, String viewId, List<AccessibilityNodeInfo> found) {
            if (text != null && node.getText() != null
                    && node.getText().toString().toLowerCase().contains(text.toLowerCase())
                    || viewId != null && viewId.equals(node.getViewIdResourceName())) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), text, viewId, found);
            }
        }
    }

    private Application app;
    private MyAccessibilityService service;
    /**
     * JUnit builds a new test instance per test, so this list starts empty each time.
     */
    private final List<String> clicked = new ArrayList<>();

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates the service, but onServiceConnected is the system's binding
        // callback, so the test calls it itself.
        service = Robolectric.setupService(MyAccessibilityService.class);
        service.onServiceConnected();
    }

    private AccessibilityNodeInfo node(final String name, String className, String text, String viewId,
                                       AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setViewIdResourceName(viewId);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        // Only ACTION_CLICK is recorded, yet every action reports success, so the service never
        // sees a step fail.
        shadowOf(node).setOnPerformActionListener(new ShadowAccessibilityNodeInfo.OnPerformActionListener() {
            @Override
            public boolean onPerformAccessibilityAction(int action, Bundle arguments) {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    clicked.add(name);
                }
                return true;
            }
        });
        return node;
    }

    /** The accessibility service is told its state, then the settings app shows this window. */
    private void settingsWindow(String state, AccessibilityNodeInfo root) {
        // Draining the looper lets the state broadcast reach the service before the window event
        // that depends on it.
        app.sendBroadcast(new Intent("BROADCAST_CHANGE_STATE").putExtra("STATE", state));
        ShadowLooper.idleMainLooper();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        shadowOf(event).setSourceNode(root);
        service.onAccessibilityEvent(event);
        // Runs main-looper work due within the next second, so steps the service schedules after
        // the event happen before the asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void forceStopStateClicksTheForceStopButtonOfAppDetails() {
        settingsWindow("FORCE_STOP", node("window", "android.widget.FrameLayout", null, null,
                node("title", "android.widget.TextView", "Some app", "com.android.settings:id/app_name"),
                node("uninstall", "android.widget.Button", "Uninstall", "com.android.settings:id/left_button"),
                node("force stop", "android.widget.Button", "Force stop", "com.android.settings:id/right_button")));

        assertEquals(Collections.singletonList("force stop"), clicked);
    }

    @Test
    public void clearCacheStateOpensStorageThenClicksClearCacheAndReportsTheStep() {
        // The Storage label is a TextView inside a row and the click is expected on the row, not
        // the label; "Clear data" must stay untouched though it is a button like clear cache.
        settingsWindow("CLEAN_CACHE", node("window", "android.widget.FrameLayout", null, null,
                node("storage row", "android.widget.LinearLayout", null, null,
                        node("storage label", "android.widget.TextView", "Storage", null)),
                node("clear data", "android.widget.Button", "Clear data", null),
                node("clear cache", "android.widget.Button", "Clear cache", null)));

        assertEquals(Arrays.asList("storage row", "clear cache"), clicked);
        // The list also holds the test's own state broadcast, so only the last one is checked.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("BROADCAST_ACCESSIBILITY", sent.get(sent.size() - 1).getAction());
    }
}
