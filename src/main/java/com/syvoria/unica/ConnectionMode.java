/*
 * Declares four connection modes as plain enum constants, with no data.
 */
package com.syvoria.unica;

public enum ConnectionMode { QUERY_MVSNET, DEVICE_MVSNET, DEVICE_DIRECT, DEVICE_CLOUD; }
