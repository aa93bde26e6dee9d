/*
 * Empty abstract ClientNotification base; subclasses must implement both callbacks.
 */
package com.orange.tv.notification;

public abstract class ClientSystemNotification implements
		ClientNotification {
}
