/*
 * Six connection states, each storing an int code equal to its declaration order, 0 through 5.
 */
package com.syvoria.unica;

public enum ConnectionState {
	isConnected(0),
	isNotConnected(1),
	isConnecting(2),
	isDisconnecting(3),
	isCloudConnecting(4),
	isCloudTunnelClosing(5);

	private final int value;

	ConnectionState(int value) {
		this.value = value;
	}
}
