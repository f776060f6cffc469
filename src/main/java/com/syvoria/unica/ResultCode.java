/*
 * Lists result codes, each paired with a fixed integer from 0 to 12, and maps an integer back to
 * its constant.
 */
package com.syvoria.unica;

/**
 * Codici di risultato.
 * 
 */
enum ResultCode {
	RES_OK(0),
	RES_ERROR(1),
	RES_NO_CONNECTION(2),
	RES_CANT_CONNECT(3),
	RES_ALREADY_CONNECTED(4),
	RES_ALREADY_DISCONNECTED(5),
	RES_INTERFACE_UNK(6),
	RES_TIMEOUT(7),
	RES_ACCESS_DENIED(8),
    RES_NETWORK_UNREACHABLE(9),
    RES_NO_ROUTE_TO_HOST(10),
	RES_ERR_NO_MSG(11),
	RES_ERR_NOT_COMPATIBLE(12);
	
	private final int code;

    public int getCode() {
        return code;
    }
    ResultCode(final int code) {
        this.code = code;
    }
    /**
     * Searches all constants in order; a code with no constant, such as 13 or -1, returns null.
     */
    static ResultCode fromCode(final int code) {
        for (ResultCode status : ResultCode.values())
            if(status.getCode() == code)
                return status;
        return null;
    }
	
}
