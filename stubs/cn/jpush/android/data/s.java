// Stand-in for the JPush SDK internal cn.jpush.android.data.s, only the fields PushActivity reads.
package cn.jpush.android.data;

public class s extends d {
	public String a;
	public int X;
	public String ac;
	public String W;
}
