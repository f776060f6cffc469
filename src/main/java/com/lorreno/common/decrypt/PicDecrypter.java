/*
 * Bridges picture decryption to a native routine: picDecrypt copies the caller's buffer length
 * into an int array and returns the native call's int result unchanged.
 */
package com.lorreno.common.decrypt;

public class PicDecrypter
{
  public static int DECRYPT_BUFF_NOT_ENOUGH = 5;
  public static int DECRYPT_DATA_INCOMPLETE = 1;
  public static int DECRYPT_DATA_NOT_ENCRYPTED = 3;
  public static int DECRYPT_INTERNER_ERROR = 99;
  public static int DECRYPT_KEY_ERROR = 2;
  public static int DECRYPT_NOT_SUPPORTED_ENCRYPTION = 4;
  public static int DECRYPT_SUCCESS = 0;

  /**
   * This is implemented in native code, so the library providing it must be loaded before the
   * first call, or the JVM throws UnsatisfiedLinkError.
   */
  public static native int decryptPic(byte[] data, int dataLength, String key, byte[] outBuffer, int[] outInfo);

  public static int picDecrypt(byte[] data, int dataLength, String key, byte[] outBuffer, Integer outBufferLength)
  {
    // the native side reads the buffer length from the first slot
    int[] outInfo = new int[2];
    // Unboxing means a null outBufferLength throws NullPointerException before the native call.
    // The second slot stays zero, and outInfo is local, so whatever the native side writes into it
    // stays in this method.
    outInfo[0] = outBufferLength.intValue();
    return decryptPic(data, dataLength, key, outBuffer, outInfo);
  }
}
