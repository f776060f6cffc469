package ptz;

/** The directions a PTZ pad steers the camera in. */
public enum PtzDirection {
    /**
     * LcCloudRudderView picks Left/Right or Up/Down by which offset from the centre is larger.
     */
    Left, Right, Up, Down
}
