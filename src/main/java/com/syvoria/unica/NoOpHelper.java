/*
 * Holds one static method that takes no arguments and does nothing.
 */
package com.syvoria.unica;

public abstract class NoOpHelper
{
  public static void doNothing()
  {
  }
}
