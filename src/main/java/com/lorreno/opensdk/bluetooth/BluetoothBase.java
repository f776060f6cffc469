/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.lorreno.opensdk.bluetooth;

public abstract class BluetoothBase {
}
