// Stand-in for the JPush SDK internal cn.jpush.android.data.d, only the fields PushActivity reads.
package cn.jpush.android.data;

import java.io.Serializable;

public class d implements Serializable {
	public String c;
	public int o;
	public int z;
	public int p_2;
	public boolean q;
}
