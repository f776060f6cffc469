/*
 * Static helper that returns a new keystore KeyGenParameterSpec.Builder for the given alias and
 * purposes.
 */
package com.syvoria.unica;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyGenSpecHelper
{
  public static KeyGenParameterSpec.Builder newKeyGenBuilder(String paramString, int paramInt)
  {
    return new KeyGenParameterSpec.Builder(paramString, paramInt);
  }
}
