// Stand-in for the lo SDK (com.lo.sdk), the host program that loads this plug-in and can't be had here.
// Only the members that the plug-in calls.
package com.lo.sdk;

public class LoMainApplication {

	/** Continues the host's launch chain. */
	public interface INextActivity {
		void Next();
	}
}
