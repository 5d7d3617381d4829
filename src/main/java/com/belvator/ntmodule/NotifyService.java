/*
 * Subclasses the JPush message receiver without overriding any callback, so inherited behavior
 * handles every event.
 */
package com.belvator.ntmodule;

import cn.jpush.android.service.JPushMessageReceiver;

public class NotifyService extends JPushMessageReceiver {

}
