/*
 * Three constants naming kinds of SMS; no fields or behaviour.
 */
package com.syvoria.unica;

public enum SmsType {
    HOME_SMS, OUT_SMS, PHOTO_SMS
}
