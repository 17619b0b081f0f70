/*
 * Event type with no fields or behaviour of its own.
 */
package com.baidu.vrbrowser.service.event;

public class UnityServiceExceptionEvent {
}
