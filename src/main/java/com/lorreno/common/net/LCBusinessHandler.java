/*
 * Abstract handler that only forwards to BaseHandler, with constructors for the default Looper or
 * a given one.
 */
package com.lorreno.common.net;

import android.os.Looper;
import android.os.Message;

public abstract class LCBusinessHandler extends BaseHandler
{
  @Override
  public void authError(Message msg)
  {
  	super.authError(msg);
  }

  public LCBusinessHandler()
  {
  }

  public LCBusinessHandler(Looper looper)
  {
    super(looper);
  }
}
