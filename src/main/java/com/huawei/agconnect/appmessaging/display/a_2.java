/*
 * Shows one in-app message at a time over the current activity. Calling a(Activity) registers a
 * display callback with the messaging instance that stores the message and its callback. It then
 * posts d(activity) to the content view, which builds a view for the message type and wires its
 * dismiss handlers. d also starts an image load whose success hands the view to c_2 to add to the
 * window and starts the timers. State shared by all paths is the message b, callback c, displayed
 * flag g, and the bound activity's class name e and hash f. Dismiss and error paths report to the
 * callback and then clear that state through e(); b(Activity) unbinds when the activity goes away.
 */
package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.common.api.Logger;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class a_2 {
    /**
     * A non-null message blocks any new one (see displayMessage), and it is cleared only by e().
     */
    private AppMessage b;
    /**
     * Class name of the activity the display callback was registered for; null when nothing is
     * bound.
     */
    private String e;

    private AGConnectAppMessagingCallback c;

    private com.huawei.agconnect.appmessaging.internal.a_2 a = (com.huawei.agconnect.appmessaging.internal.a_2) AGConnectAppMessaging.getInstance();

    // ids of messages that failed to display
    private List<Long> d = new ArrayList<>();

    /**
     * True once onMessageDisplay has been reported for the current message; d() sets it at most
     * once per message.
     */
    private boolean g = false;

    // reports the message as displayed once it stays on screen
    private f_2 h = new f_2();
    // for banner auto dismiss timer
    private f_2 i = new f_2();

    /**
     * Together with e identifies the bound activity instance, so g(activity) treats a new instance
     * of the same class as a different activity.
     */
    private int f;

    public static a_2 a() {
        return AGConnectInstance.getInstance().getService(a_2.class);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void d(final Activity activity) {
        // The message or callback may have been cleared by a dismiss or error between posting and
        // running.
        if (b == null || c == null) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "message has been clean" + activity.getLocalClassName());
            return;
        }

        // The posted runnable can run after a different activity has been bound.
        if (g(activity)) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "activity changed, stop inflater message");
            return;
        }

        final MessageType messageType = b.getMessageType();

        if (messageType == MessageType.UN_SUPPORT) {
            Logger.e("AGConnectAppMessagingDisplayImpl", "un_support message type");
            return;
        }

        final d_2 layoutInfo = e_2.a(activity, messageType,
                com.huawei.agconnect.appmessaging.internal.a.a_2.a((Context) activity),
                com.huawei.agconnect.appmessaging.internal.a.a_2.a(activity.getApplication()));

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater == null) {
            Logger.e("AGConnectAppMessagingDisplayImpl", "get LAYOUT_INFLATER_SERVICE error");
            return;
        }

        final com.huawei.agconnect.appmessaging.display.b.c_2 view = a(messageType, layoutInfo,
                layoutInflater);

        // The root of the message view; c_2 adds this same view to the window, so its listeners
        // receive outside touches and back presses.
        HAMFrameLayout closeIcon = (HAMFrameLayout) view.b();

        closeIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the message window first reports the message as displayed, then
                // dismisses it, so onMessageDisplay always precedes onMessageDismiss here.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    a_2.this.d();
                    a_2.this.a(activity, AGConnectAppMessagingCallback.DismissType.CLICK_OUTSIDE);
                    return true;
                }
                return false;
            }
        });

        closeIcon.setOnBackButtonClickListener(new com.huawei.agconnect.appmessaging.display.layout.b_2() {
            @Override
            public void a() {
                a_2.this.d();
                a_2.this.a(activity, AGConnectAppMessagingCallback.DismissType.BACK_BUTTON);
            }
        });

        // Buttons are wired before the image loads, so the view is fully interactive once it is
        // added.
        a(activity, view);

        final String imageUrl = view.d();

        // The window is added only after the image load succeeds; on failure the message is
        // reported as an error and its id is recorded.
        com.huawei.agconnect.appmessaging.display.a.a_2.a(messageType, imageUrl, view.c(),
                activity.getClass(), new Callback() {
                    @Override
                    public void onSuccess() {
                        a_2.this.a(view, activity);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e("AGConnectAppMessagingDisplayImpl", "download message image error, url is " + imageUrl);
                        a_2.this.c();
                    }
                });
    }

    /**
     * Returns null for any type other than BANNER, PICTURE or CARD; d(activity) has already
     * returned for UN_SUPPORT.
     */
    private com.huawei.agconnect.appmessaging.display.b.c_2 a(MessageType messageType, d_2 layoutInfo,
                                                                    LayoutInflater layoutInflater) {
        com.huawei.agconnect.appmessaging.display.b.c_2 view = null;

        switch (messageType) {
            case BANNER:
                view = new com.huawei.agconnect.appmessaging.display.b.a_2(b, layoutInfo, layoutInflater);
                break;
            case PICTURE:
                view = new com.huawei.agconnect.appmessaging.display.b.d_2(b, layoutInfo, layoutInflater);
                break;
            case CARD:
                view = new com.huawei.agconnect.appmessaging.display.b.b_2(b, layoutInfo, layoutInflater);
                break;
            default:
                break;
        }

        return view;
    }

    private void a(com.huawei.agconnect.appmessaging.display.b.c_2 view, final Activity activity) {
        Logger.d("AGConnectAppMessagingDisplayImpl", "download image success, start to add message window");
        // Repeated because the image load finishes asynchronously and the activity may have
        // changed meanwhile.
        if (g(activity)) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "activity changed, stop show message");
            return;
        }
        // c_2 refuses if another message is already shown, if the activity is finishing or if
        // adding the view throws; in those cases no timers start.
        if (b != null && c_2.a().a(view,
                activity)) {
            h.a(new f_2.a_2() {
                @Override
                public void a() {
                    a_2.this.d();
                }
            }, 5000L, 1000L);
            // Only banners get the second timer, whose callback dismisses with type AUTO.
            if (b.getMessageType() == MessageType.BANNER) {
                i.a(new f_2.a_2() {
                    @Override
                    public void a() {
                        a_2.this.a(activity, AGConnectAppMessagingCallback.DismissType.AUTO);
                    }
                }, 15000L, 1000L);
            }
        }
    }

    private void a(final Activity activity, final com.huawei.agconnect.appmessaging.display.b.c_2 view) {
        for (final b_2 button : view.e()) {
            button.a().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a_2.this.d();
                    // Every button reports display and then dismisses with CLICK, but only
                    // CLICK-action buttons fire onMessageClick and open their URL. The dismiss
                    // comes last because it clears the callback.
                    if (a_2.this.c != null && button.c() == b_2.a_2.CLICK) {
                        a_2.this.c.onMessageClick(view.f());
                        a_2.this.a(activity, button.b());
                    }
                    a_2.this.a(activity, AGConnectAppMessagingCallback.DismissType.CLICK);
                }
            });
        }
    }

    /**
     * Opens the URL with ACTION_VIEW only when some activity can handle it; startActivity would
     * otherwise throw ActivityNotFoundException.
     */
    private void a(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Cancels both timers and removes the window; the dismiss is reported and the state cleared
     * only if a shown view was actually removed.
     */
    private void a(final Activity activity, AGConnectAppMessagingCallback.DismissType type) {
        com.huawei.agconnect.appmessaging.display.a.a_2.a(activity.getClass());
        f();
        if (c_2.a().a(activity)) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "dismiss message, type is " + type.name());
            // An UNKNOWN dismiss of a message never reported as displayed keeps b set and g false,
            // so e(activity) resumes it on the next bind (the "continue to display" path).
            if (type == AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE && !g) {
                return;
            }
            a(type);
        }
    }

    private void d() {
        if (!g) {
            if (c != null && b != null) {
                c.onMessageDisplay(b);
            }
            g = true;
        }
    }

    private void a(AGConnectAppMessagingCallback.DismissType type) {
        if (c != null && b != null) {
            c.onMessageDismiss(b, type);
        }
        e();
    }

    /**
     * Order matters: the id is recorded before e() nulls the message.
     */
    private void c() {
        if (b != null && c != null) {
            c.onMessageError(b);
        }
        g();
        e();
        f();
    }

    private void e() {
        c = null;
        b = null;
        g = false;
    }

    private void f() {
        h.a();
        i.a();
    }

    private boolean g(Activity activity) {
        // A null e means no activity is bound, which always counts as changed.
        return e == null || !e.equals(activity.getLocalClassName()) || activity.hashCode() != f;
    }

    private void e(final Activity activity) {

        if (!a.isDisplayEnable()) {
            Logger.i("AGConnectAppMessagingDisplayImpl", "displayEnable is false");
            return;
        }

        // Registers a new display callback only when the activity class differs from the bound
        // one; e and f are updated right after.
        if (e == null || !e.equals(activity.getLocalClassName())) {
            a.a(new AGConnectAppMessagingDisplay() {
                @Override
                public void displayMessage(AppMessage message, AGConnectAppMessagingCallback callback) {
                    // Only one message at a time; a later one is ignored rather than queued.
                    if (a_2.this.b != null) {
                        Logger.i("AGConnectAppMessagingDisplayImpl", "message is being shown");
                        return;
                    }
                    a_2.this.b = message;
                    a_2.this.g = false;
                    a_2.this.c = callback;
                    a_2.this.c(activity);
                }
            });
            e = activity.getLocalClassName();
            f = activity.hashCode();
        }

        // Re-shows a message that was never reported displayed, for example one left pending by an
        // UNKNOWN dismiss.
        if (b != null && !g) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "continue to display message");
            c(activity);
        }
    }

    private void c(final Activity activity) {
        if (!a.isDisplayEnable()) {
            Logger.i("AGConnectAppMessagingDisplayImpl", "displayEnable is false");
            return;
        }

        // Posting to the content view defers inflation to the UI thread's queue, after the current
        // work on it.
        activity.findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                Logger.d("AGConnectAppMessagingDisplayImpl", "start to inflater layout");
                a_2.this.d(activity);
            }
        });
    }

    private void f(Activity activity) {
        // Only the bound activity class unbinds: it dismisses silently, unregisters the display
        // with null, and resets e and f.
        if (e != null && e.equals(activity.getLocalClassName())) {
            a(activity, AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE);
            a.a((AGConnectAppMessagingDisplay) null);
            e = null;
            f = -1;
        }
    }

    public void a(Activity activity) {
        e(activity);
    }

    private void g() {
        if (b != null) {
            d.add(b.getId());
        }
    }

    /**
     * Returns the live list of failed message ids, not a copy.
     */
    public List<Long> b() {
        return d;
    }

    /**
     * Called when an activity leaves: it cancels the timers before unbinding so that no timer
     * fires against a removed window.
     */
    public void b(Activity activity) {
        com.huawei.agconnect.appmessaging.display.a.a_2.a(activity.getClass());
        f();
        f(activity);
    }
}
