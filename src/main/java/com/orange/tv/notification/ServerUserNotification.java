/*
 * Empty abstract ServerNotification base; subclasses must implement all four callbacks.
 */
package com.orange.tv.notification;

public abstract class ServerUserNotification implements ServerNotification {
}
