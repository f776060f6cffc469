package codec;

/**
 * Stand-in for the app's hidden-text codec (not in the tree). It hides a credential, which is not decoded here:
 * decode hands the hidden text back as it is, so the call runs without revealing a value.
 */
public class TextCodec {

    public static String decode(String hidden) {
        return hidden;
    }
}
