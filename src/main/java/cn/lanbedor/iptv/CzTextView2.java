/*
 * A TextView that always reports itself as focused, whatever its real focus state.
 */
package cn.lanbedor.iptv;

import android.content.Context;
import android.widget.TextView;

public class CzTextView2 extends TextView
{
 	public boolean isFocused()
  {   
      return true ;   
  }   
  
  public CzTextView2(Context context)
  {
      super(context) ;
  }
}
