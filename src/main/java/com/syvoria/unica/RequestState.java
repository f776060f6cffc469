/*
 * Three request phases, each carrying an integer code from 0 to 2.
 */
package com.syvoria.unica;

enum RequestState {
    NONE (0),
    REQUESTING (1),
    REQUESTED (2);

    private final int code;

    private RequestState(int code) {
        this.code = code;
    }
}
