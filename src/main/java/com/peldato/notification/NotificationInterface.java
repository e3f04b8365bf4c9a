/*
 * An empty interface; implementing it adds no methods to a class.
 */
package com.peldato.notification;

public interface NotificationInterface {

}
