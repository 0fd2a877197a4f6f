package com.torbeto.ezuc.client.util.simulate;

/**
 * A message for a Handler or a bound service: a code (what), two int arguments and a Bundle.
 */
public class Message {

	public int what;
	public int arg1;
	public int arg2;

	Handler target;
	private Bundle data;

	public static Message obtain(Handler h, int what) {
		Message m = new Message();
		m.target = h;
		m.what = what;
		return m;
	}

	public static Message obtain(Handler h, int what, int arg1, int arg2) {
		Message m = obtain(h, what);
		m.arg1 = arg1;
		m.arg2 = arg2;
		return m;
	}

	/**
	 * Never null: an empty Bundle is created when none was set.
	 */
	public Bundle getData() {
		if (data == null)
			data = new Bundle();
		return data;
	}

	public void setData(Bundle data) {
		this.data = data;
	}
}
