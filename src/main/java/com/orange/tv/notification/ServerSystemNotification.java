/*
 * Empty abstract ServerNotification base; OgTVGameSystemListener extends it and implements all
 * four callbacks.
 */
package com.orange.tv.notification;

public abstract class ServerSystemNotification implements ServerNotification {
}
