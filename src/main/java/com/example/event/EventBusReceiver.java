/*
 * Declares an empty marker annotation with the default class-file retention.
 */
package com.example.event;

public @interface EventBusReceiver {
}
