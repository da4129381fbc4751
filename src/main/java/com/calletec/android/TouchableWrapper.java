package com.calletec.android;

/** Holds the callback that screens with a map implement to refresh after the user moved the map. */
public class TouchableWrapper {

	public interface UpdateMapAfterUserInterection {
		public void onUpdateMapAfterUserInterection();
	}
}
