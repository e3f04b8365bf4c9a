/*
 * Empty common base of the connector and gateway message factories.
 */
package com.peldato.communication.gateway.reverse.protocol;

public abstract class MessageFactory {
}
