package v5;

/**
 * The answer of a device's IoT HTTP service: the HTTP status and the body.
 */
public class IotResponse {
    /**
     * The HTTP status code, for example 200; body holds the reply text.
     */
    public final int code;
    public final String body;

    public IotResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
